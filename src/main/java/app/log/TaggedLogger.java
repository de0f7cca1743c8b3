/*
 * Wraps android.util.Log for one tag and prefixes each message with a bracketed list of context
 * strings. At construction it decides once which priorities the tag allows.
 */
package app.log;

import android.util.Log;

import java.util.Locale;

public final class TaggedLogger {
    public final String prefix;
    public final String tag;
    public final int level;

    public TaggedLogger(String tag, String... args) {
        this.prefix = createPrefix(args);
        this.tag = tag;
        if (!(tag.length() <= 23)) {
            throw new IllegalArgumentException(
                    String.format("tag \"%s\" is longer than the %d character maximum",
                            tag, 23));
        }
        level = initLevel();
    }

    /**
     * Steps up from VERBOSE to the first priority that Log.isLoggable accepts for the tag. If none
     * is accepted, the result is ASSERT plus one, so debug never logs.
     */
    private int initLevel() {
        int level = Log.VERBOSE;
        while ((level <= Log.ASSERT) && (!Log.isLoggable(tag, level))) {
            ++level;
        }
        return level;
    }

    private static String createPrefix(String[] args) {
        int n = args.length;
        String prefix;
        if (n == 0) {
            prefix = "";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append('[');
            for (String arg : args) {
                // A comma goes before every argument but the first, e.g. ("net", "io") gives
                // "[net,io] ".
                if (sb.length() > 1)
                    sb.append(",");
                sb.append(arg);
            }
            prefix = sb.append("] ").toString();
        }
        return prefix;
    }

    public final void debug(String format, Object... args) {
        if (level <= Log.DEBUG) {
            // Formatting runs only when arguments are given, so a message containing % with no
            // args is logged as is.
            format = (args.length > 0)
                    ? String.format(Locale.US, format, args) : format;
            Log.d(tag, prefix + format);
        }
    }
}
