/*
 * Maps status codes to names by array index, and names back to codes by linear search. So
 * buildStatus(1) gives Ready and parseStatus("Ready") gives 1.
 */
package app.launcher.callbacks;

/**
 * String helpers: joins two texts, and turns UpdateService status codes into the names sent in
 * its status messages and back.
 */
public final class MessageBuilder {
    /** Indexed by status code: 0 idle, 1 ready, 2 checking, 3 comparing files, 4 APK update,
     * 5 downloading game data, 6 game data required. */
    public static final String[] STATUS_NAMES = {
            "Idle", "Ready", "Checking", "Comparing", "UpdateRequired", "Downloading", "GameUpdateRequired"
    };

    private MessageBuilder() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String buildStatus(int code) {
        // A code outside 0..6 throws ArrayIndexOutOfBoundsException.
        return STATUS_NAMES[code];
    }

    /** Like an enum's valueOf: an unknown name throws IllegalArgumentException. */
    public static int parseStatus(String name) {
        for (int i = 0; i < STATUS_NAMES.length; i++) {
            // Matching is exact and case-sensitive; a null name matches nothing and ends in the
            // exception below.
            if (STATUS_NAMES[i].equals(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No status " + name);
    }
}
