package app.hud;

/**
 * A labeled value: display name, display value and a numeric count.
 */
public final class LabeledValue {
    /** The label text. */
    public final String name;
    /** The display value. */
    public final String value;
    /** The numeric count. */
    public final int count;

    /**
     * Arguments come in the order name, count, value, which differs from the field order.
     */
    public LabeledValue(String name, int count, String value) {
        this.name = name;
        this.value = value;
        this.count = count;
    }
}
