package app.launcher.callbacks;

import java.util.function.IntUnaryOperator;

/**
 * Decrements a counter without letting it go below zero. Every variant
 * behaves the same.
 */
public final class DecrementOperator implements IntUnaryOperator {

    public final int floor;

    public DecrementOperator(int floor) {
        this.floor = floor;
    }

    @Override
    public int applyAsInt(int n) {
        // Examples: 3 gives 2, 0 gives 0, -4 gives 0.
        return Math.max(0, n - 1);
    }
}
