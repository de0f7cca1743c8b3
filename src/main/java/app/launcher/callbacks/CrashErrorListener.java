/*
 * Holds one notification's title, body and creation time as final strings set once. createdAt is
 * kept as the raw text, not parsed into a date.
 */
package app.launcher.callbacks;

/**
 * One entry of the notifications list: built by NotificationsResponseListener from the server's
 * "notifications" array and shown by ServerListAdapter in mode 0.
 */
public final class CrashErrorListener {
    public final String title;
    public final String body;
    public final String createdAt;

    public CrashErrorListener(String title, String body, String createdAt) {
        this.title = title;
        this.body = body;
        this.createdAt = createdAt;
    }
}
