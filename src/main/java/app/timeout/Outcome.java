/*
 * Holds a message and a recoverable flag, and records which constructor built it so it can pick
 * its string form.
 */
package app.timeout;

public final class Outcome {
    public final boolean recoverable;
    // 0 when built from (message, recoverable), 1 when built from (recoverable, message).
    public final int kind;
    public final String message;

    public Outcome(boolean recoverable, String message) {
        this.kind = 1;
        this.recoverable = recoverable;
        this.message = message;
    }

    public Outcome(String message, boolean recoverable) {
        this.kind = 0;
        this.message = message;
        this.recoverable = recoverable;
    }

    /**
     * Uses the (recoverable, message) constructor, so kind is 1; a null message becomes "Unknown
     * error".
     */
    public static Outcome error(String message) {
        return new Outcome(false, message != null ? message : "Unknown error");
    }

    @Override
    public String toString() {
        // Message "x" with recoverable true gives {x}true under kind 0.
        return switch (this.kind) {
            case 0 -> "{" + this.message + "}" + this.recoverable;
            default -> super.toString();
        };
    }
}
