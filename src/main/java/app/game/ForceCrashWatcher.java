/*
 * A single watcher owned by the Application polls the backend every 60 seconds, with check
 * rescheduling itself on the main-thread handler. A crash order leads to acknowledge, which sets
 * the volatile crashing flag that stops both further checks and further acks, and sends the ack.
 * recordCrash stores a forced-crash report, then queues a step behind its upload on
 * CrashReporter's upload executor. That step posts a k_2 of kind 24, holding the crash token, back
 * to the main thread.
 */
package app.game;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calbetia.roleplay.CalbeTiaApplication;
import com.calbetia.roleplay.launcher.UserSession;

import app.common.DataHolder;
import app.ui.DelayedAction;

/**
 * Crash on the backend's order (used to test crash reporting on a device): every minute it asks
 * the backend (action=check); when a crash is ordered it acknowledges it (action=ack), records it
 * through CrashReporter and then crashes the process (androidx.activity.k_2 kind 24).
 */
public final class ForceCrashWatcher {
    private static final String TAG = "ForceCrashWatcher";
    static final String URL = "https://backend.example/api/crashes/force";
    private static final long CHECK_INTERVAL_MS = 60_000L;

    public static ForceCrashWatcher instance;

    public final CalbeTiaApplication application;
    public final CalbeTiaApplication app;
    /**
     * Rounds rescheduled by check are posted on this main-looper handler, so they run on the UI
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** The check loop (DelayedAction kind 0: check()), started by the Application. */
    public final DelayedAction checkTask = new DelayedAction(0, this);
    public boolean started;
    public final Handler mainHandler = handler;
    /** DelayedAction kind 0: check() once more when the first screen comes up. */
    public final DelayedAction watchdogTask = new DelayedAction(0, this);
    public boolean foregroundActive;
    public Activity activity;
    public volatile boolean crashing;

    public ForceCrashWatcher(CalbeTiaApplication app) {
        this.application = app;
        this.app = app;
    }

    /** One round of the loop: ask the backend, then check again in a minute. */
    public void check() {
        // Removing any pending run first keeps a single scheduled round, even when check is
        // reached from both tasks or called directly.
        handler.removeCallbacks(checkTask);
        // Once crashing is set the loop stops, because this returns before the reschedule at the
        // end.
        if (crashing) {
            return;
        }
        String token = new UserSession(app).getToken();
        // One listener object serves as both the success and the error callback, and it carries
        // the token for a later ack.
        UpdateCheckListener listener = new UpdateCheckListener(this, token);
        try {
            TokenCheckRequest request = new TokenCheckRequest(this, URL, listener, listener,
                    token != null && !token.isEmpty() ? token : null);
            request.setShouldCache(false);
            CalbeTiaApplication.requestQueue(app).add(request);
        } catch (Throwable t) {
            Log.w(TAG, "check", t);
        }
        // Rescheduled even when queuing failed, so one failed round does not end the loop.
        handler.postDelayed(checkTask, CHECK_INTERVAL_MS);
    }

    /** The backend ordered a crash: acknowledge it, then record it and crash. */
    public void acknowledge(String crashToken, String token) {
        if (crashing) {
            return;
        }
        // Set before the ack is sent, so a second order arriving before the ack returns is
        // ignored.
        crashing = true;
        ResultForwarder forwarder = new ResultForwarder(this, crashToken, token);
        CrashAckRequest request = new CrashAckRequest(this, URL, forwarder, forwarder, crashToken, token);
        request.setShouldCache(false);
        CalbeTiaApplication.requestQueue(app).add(request);
    }

    /** Stores the forced crash for upload, then crashes once the upload has been tried. */
    public void recordCrash(String crashToken, String token) {
        CrashReporter.reportForcedCrash(app, "forced_crash", "Crash forced by the backend (" + crashToken + ")", null);
        // The crash token is wrapped in a DataHolder; throwSimulatedCrash puts holder.payload into
        // the exception message.
        DataHolder holder = new DataHolder(crashToken);
        // The upload queued above runs first on the same single thread.
        CrashReporter.uploadExecutor.execute(() -> handler.post(new androidx.activity.k_2(24, holder)));
    }

    public static void throwSimulatedCrash(DataHolder holder) {
        // Nothing here catches this, so it propagates to the caller; if nothing else catches it,
        // it reaches the thread's uncaught-exception handler.
        throw new IllegalStateException("Forced crash requested by the backend: " + holder.payload);
    }
}
