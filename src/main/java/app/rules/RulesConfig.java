/*
 * Reads three Remote Config strings through GameJoinUtils.getRemoteString into an immutable value.
 * Both numbers go through parse, so missing or malformed values become 0.
 */
package app.rules;

import app.game.GameJoinUtils;

/**
 * The server rules shown before sign-in, from Remote Config: rules_version (0 or absent: no
 * rules), rules_text, and rules_wait (seconds before the accept box can be ticked).
 */
public final class RulesConfig {
    public final int version;
    public final String text;
    public final int waitSeconds;

    public RulesConfig(int version, String text, int waitSeconds) {
        this.version = version;
        this.text = text;
        this.waitSeconds = waitSeconds;
    }

    public static RulesConfig load() {
        return new RulesConfig(parse(GameJoinUtils.getRemoteString("rules_version")),
                GameJoinUtils.getRemoteString("rules_text"),
                parse(GameJoinUtils.getRemoteString("rules_wait")));
    }

    /**
     * Any failure gives 0, including a null value and text such as "3.5" or "12a". " 7 " gives 7
     * because of the trim.
     */
    private static int parse(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
