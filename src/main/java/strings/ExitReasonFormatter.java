/*
 * Two static helpers built on string concatenation, which turns the int into its decimal text.
 */
package strings;

/** Text with a number appended: format(4, "reason_") is "reason_4", or set between two texts. */
public final class ExitReasonFormatter {
    private ExitReasonFormatter() {
    }

    public static String format(int value, String prefix) {
        // For example, format(-2, "x") gives x-2, and a null prefix gives the text null before the
        // number.
        return prefix + value;
    }

    /** A number between two texts: format("failed (", 3, ")") is "failed (3)". */
    public static String format(String prefix, int value, String suffix) {
        return prefix + value + suffix;
    }
}
