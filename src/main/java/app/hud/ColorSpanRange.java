/*
 * Holds three final ints set once by the constructor. For example, start 2 and end 5 cover
 * characters 2, 3 and 4.
 */
package app.hud;

/**
 * One run of chat text in one colour: characters start (inclusive) to end (exclusive).
 */
public final class ColorSpanRange {
    public final int start;
    public final int end;
    public final int color;

    public ColorSpanRange(int start, int end, int color) {
        this.start = start;
        this.end = end;
        this.color = color;
    }
}
