/*
 * Pairs a text with a timestamp in milliseconds. Both are final and set once by the constructor.
 */
package app.game;

/** One manifest entry: its sha256 (may be empty) and its size in bytes. */
public final class StampedMessage {
    public final String text;
    public final long timestampMs;

    public StampedMessage(String text, long timestampMs) {
        this.text = text;
        this.timestampMs = timestampMs;
    }
}
