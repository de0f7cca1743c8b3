/*
 * Process-wide static state for one join at a time, written by the join flow and read by the
 * screens. startSession opens a session whose id is the counter's new value. A task captures that
 * id and checks isCurrentSession before acting, so once active is cleared or another session
 * starts, its results are ignored. updateStatus, setStatus and recordFatal change the status line,
 * and getStatusLine, formatElapsed and timerState give what the screens show.
 */
package app.game;

import android.os.SystemClock;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * State of the START join shown on the home and loading screens: the current join session, its
 * start time and the status line. A new START tap opens a session; cancelling advances the counter,
 * so tasks of an older session see that they are stale.
 */
public abstract class LiveStreamStatus {
    /**
     * Source of session ids; the atomic increment gives each START a distinct id even if two
     * starts happen at once.
     */
    public static final AtomicLong sessionCounter = new AtomicLong();
    public static volatile long sessionId;
    /** A join is running. */
    public static volatile boolean active;
    /** The game activity has been started for this join. */
    public static volatile boolean joinPending;
    /** The game has reached the server for this join. */
    public static volatile boolean joined;
    /** The status line reports a failure (shown pale red) rather than progress. */
    public static volatile boolean hasStatus;
    public static volatile long startedAt;
    public static volatile String title = "";
    public static volatile String detail = "";

    /**
     * Clears the previous join's flags and text and sets active last, so under volatile ordering a
     * reader that sees active true also sees the cleared fields.
     */
    public static void startSession() {
        sessionId = sessionCounter.incrementAndGet();
        startedAt = SystemClock.elapsedRealtime();
        joinPending = false;
        joined = false;
        hasStatus = false;
        title = "";
        detail = "";
        active = true;
    }

    public static boolean isCurrentSession(long id) {
        // Compares against the counter rather than sessionId, so any later startSession makes
        // older ids stale; reset clears active and so makes every id stale.
        return active && id == sessionCounter.get();
    }

    /** The name GameJoinUtils calls isCurrentSession by. */
    public static boolean isCurrent(long id) {
        return isCurrentSession(id);
    }

    /**
     * sessionId and the counter are left alone; active false is enough to make every id stale.
     */
    public static void reset() {
        active = false;
        joinPending = false;
        joined = false;
        hasStatus = false;
        startedAt = 0L;
        title = "";
        detail = "";
    }

    /** Progress of the running join. */
    public static void updateStatus(String newTitle, String newDetail) {
        title = newTitle != null ? newTitle : "";
        detail = newDetail != null ? newDetail : "";
        hasStatus = false;
    }

    /** A failure or a wait the user has to act on. */
    public static void setStatus(String newTitle, String newDetail) {
        title = newTitle != null ? newTitle : "";
        detail = newDetail != null ? newDetail : "";
        hasStatus = true;
    }

    /** The join failed for good: the reason stays shown and START is free again. */
    public static void recordFatal(String newTitle, String newDetail) {
        setStatus(newTitle, newDetail);
        joinPending = false;
        active = false;
    }

    public static String getStatusLine() {
        if (title.isEmpty()) {
            return detail;
        }
        // Example: title "Connecting" and detail "attempt 2" give "Connecting — attempt 2"; an
        // empty title returns the detail alone, even if it is empty too.
        return detail.isEmpty() ? title : title + " \u2014 " + detail;
    }

    public static long elapsedMs() {
        long start = startedAt;
        // startedAt 0 means no session and gives 0; the max guards against a negative difference.
        return start > 0L ? Math.max(0L, SystemClock.elapsedRealtime() - start) : 0L;
    }

    /** Elapsed join time as m:ss, e.g. "0:07". */
    public static String formatElapsed() {
        long seconds = elapsedMs() / 1000L;
        // Example: 125 000 ms gives 125 s, shown as "2:05"; minutes are not capped at 59.
        return String.format(Locale.US, "%d:%02d", seconds / 60L, seconds % 60L);
    }

    public static String timerState() {
        if (!active) {
            return "idle";
        }
        return joinPending ? "launched" : "running";
    }
}
