package strings;

/** Text with a number appended: format(4, "reason_") is "reason_4". */
public final class ExitReasonFormatter {
    private ExitReasonFormatter() {
    }

    public static String format(int value, String prefix) {
        return prefix + value;
    }
}
