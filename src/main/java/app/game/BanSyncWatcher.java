/*
 * install creates a single process-wide watcher and registers it for activity lifecycle events.
 * scheduleCheck uses the session endpoint when a token is stored and the check endpoint otherwise.
 * It sends one uncached request at a time, at most every 30 seconds. Success and error bodies both
 * go to handleReply. A ban verdict goes through reportBan, which sets the volatile banned flag and
 * shows a non-cancelable dialog on the current screen, replacing a dialog owned by another screen.
 */
package app.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.SystemClock;
import android.util.Log;

import com.calbetia.roleplay.CalbeTiaApplication;
import com.calbetia.roleplay.launcher.UserSession;

import org.json.JSONObject;

import app.measurement.ActivityLifecycleListener;

/**
 * Keeps the ban state in step with the backend: on each resumed screen (ActivityLifecycleListener
 * kind 2) it asks the backend whether this account (signed in: /api/auth/session) or device
 * (/api/auth/check) is banned, and a ban shows the ban dialog on the current screen.
 */
public final class BanSyncWatcher {
    private static final String TAG = "BanSyncWatcher";
    /** At most one check per this many milliseconds. */
    private static final long CHECK_INTERVAL_MS = 30_000L;

    /**
     * Set once by install; while it is still null, isBanned returns false and reportBan does
     * nothing.
     */
    public static BanSyncWatcher instance;

    public final Application app;
    public Dialog dialog;
    /**
     * handleReply reads this as the screen for the dialog; nothing in this class assigns it, and a
     * null leaves the ban flagged without showing a dialog.
     */
    public Activity currentActivity;
    public volatile boolean banned;
    public volatile String banReason;
    public volatile boolean logoutInProgress;
    public volatile boolean checkRunning;
    public volatile long lastCheckAt;

    public BanSyncWatcher(Application app) {
        this.app = app;
    }

    /**
     * The null test and the assignment sit under one lock, so concurrent calls still register only
     * one lifecycle listener.
     */
    public static synchronized void install(Application app) {
        if (instance != null) {
            return;
        }
        instance = new BanSyncWatcher(app);
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleListener(2, instance));
    }

    public static boolean isBanned() {
        BanSyncWatcher watcher = instance;
        return watcher != null && watcher.banned;
    }

    /** Marks this device banned and shows the reason on the given screen. */
    public static void reportBan(Activity activity, String reason) {
        BanSyncWatcher watcher = instance;
        if (watcher == null) {
            return;
        }
        watcher.banned = true;
        // A null or empty reason falls back to the generic text.
        watcher.banReason = reason != null && !reason.isEmpty() ? reason : "This device is banned.";
        if (activity != null && !activity.isFinishing()) {
            // The reason is copied into a local, so the dialog shows the text of this report even
            // if a later report changes banReason before the UI thread runs.
            String shown = watcher.banReason;
            activity.runOnUiThread(() -> watcher.showBanDialog(activity, shown));
        }
    }

    /** The ban dialog on the given screen; the only way on is to close the app. Main thread. */
    public void showBanDialog(Activity activity, String reason) {
        if (activity.isFinishing()) {
            return;
        }
        // A dialog already showing on this same screen is kept; one owned by another screen is
        // dismissed, so only one ban dialog is up at a time.
        if (dialog != null && dialog.isShowing()) {
            if (dialog.getOwnerActivity() == activity) {
                return;
            }
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        // Not cancelable, and its only button calls finishAffinity, which finishes this activity
        // and those below it in the task that share its affinity.
        AlertDialog banDialog = new AlertDialog.Builder(activity)
                .setTitle("Banned")
                .setMessage(reason)
                .setCancelable(false)
                .setPositiveButton("Exit", (d, which) -> activity.finishAffinity())
                .create();
        // The owner is recorded so that the same-screen test above can recognise this dialog
        // later.
        banDialog.setOwnerActivity(activity);
        dialog = banDialog;
        try {
            banDialog.show();
        } catch (Exception e) {
            Log.w(TAG, "ban dialog", e);
        }
    }

    /** Asks the backend about a ban, unless a check runs or one ran within the last 30 s. */
    public void scheduleCheck() {
        long now = SystemClock.elapsedRealtime();
        // Example: after a check at 100000 ms of elapsed time, calls are refused until 130000 ms;
        // a lastCheckAt of 0 means no check yet, so the first call always passes.
        if (checkRunning || (lastCheckAt > 0L && now - lastCheckAt < CHECK_INTERVAL_MS)) {
            return;
        }
        // Both flags are set before the request is built, so a second call during this check
        // returns early; both callbacks and the queue failure below clear checkRunning.
        checkRunning = true;
        lastCheckAt = now;
        String token = new UserSession(app).getToken();
        // An empty token counts as no token, so the device-only check is used.
        boolean withToken = token != null && !token.isEmpty();
        String url = withToken ? "https://backend.example/api/auth/session" : "https://backend.example/api/auth/check";
        TokenStringRequest request = new TokenStringRequest(this, url,
                response -> {
                    checkRunning = false;
                    handleReply(response);
                },
                error -> {
                    checkRunning = false;
                    // An error reply's body is parsed like a success body, so a ban verdict sent
                    // with an error status is still seen; an error without a body changes nothing.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        handleReply(new String(error.networkResponse.data));
                    }
                },
                withToken, token);
        // Caching is off so that every check reaches the backend.
        request.setShouldCache(false);
        try {
            CalbeTiaApplication.requestQueue(app).add(request);
        } catch (Throwable t) {
            checkRunning = false;
            Log.w(TAG, "ban check", t);
        }
    }

    private void handleReply(String body) {
        try {
            JSONObject json = new JSONObject(body.trim());
            // Only a ban verdict acts here; a reply saying the device is not banned never clears
            // banned, which stays set for the life of the process.
            if (GameJoinUtils.isBannedResponse(json)) {
                reportBan(currentActivity, GameJoinUtils.getErrorMessage(json, "This device is banned."));
            }
        } catch (Exception ignored) {
            // Not JSON: no ban information.
        }
    }
}
