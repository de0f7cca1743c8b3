package app.launcher.callbacks;

import java.util.function.LongUnaryOperator;

/**
 * Raises a long value to at least {@code bar}.
 */
public final class MaxLongOperator implements LongUnaryOperator {

    public final long bar;

    public MaxLongOperator(long bar) {
        this.bar = bar;
    }

    @Override
    public long applyAsLong(long x) {
        // With bar 10: 4 gives 10, 15 stays 15.
        return Math.max(x, bar);
    }
}
