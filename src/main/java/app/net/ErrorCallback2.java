/*
 * Implements four callback interfaces so one class can serve several call sites; each method acts
 * only for its own kind and ignores the rest. Kinds 6 and 13 pass a push token string to
 * NotificationHelper.uploadFcmToken, with target as the Context. Kind 9 only logs, and kind 10
 * moves the splash screen on.
 */
package app.net;

import android.content.Context;
import android.util.Log;

import app.game.NotificationHelper;
import app.game.UpdateCallback;
import app.update.MessageHandler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calbetia.roleplay.launcher.SplashActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * Callback chosen by kind: 6 the push token task at start-up and 13 the push token after sign-in
 * (both upload the token), 9 a failed stats request on the profile screen, 10 the app-update check
 * on the splash screen (target is the splash MessageHandler).
 */
public final class ErrorCallback2 implements OnCompleteListener, OnSuccessListener, Response.ErrorListener,
        UpdateCallback {
    public final int kind;
    public final Object target;

    public ErrorCallback2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onComplete(Task task) {
        switch (kind) {
            case 6:
                // A failed task or a null token is logged together with the task's exception, and
                // nothing is uploaded.
                if (task.isSuccessful() && task.getResult() != null) {
                    NotificationHelper.uploadFcmToken((Context) target, (String) task.getResult());
                } else {
                    Log.w("CalbeTiaApplication", "push token not available", task.getException());
                }
                return;
        }
    }

    @Override
    public final void onSuccess(Object result) {
        switch (kind) {
            case 13:
                if (result != null) {
                    NotificationHelper.uploadFcmToken((Context) target, (String) result);
                }
                return;
        }
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        switch (kind) {
            case 9:
                // The screen keeps the stats it already shows.
                Log.w("PlayerProfile", "stats request failed", error);
                return;
        }
    }

    @Override
    public final void onComplete() {
        switch (kind) {
            case 10: {
                // The update check is done: the splash goes on, as its 6 s fallback would.
                SplashActivity splash = (SplashActivity) ((MessageHandler) target).owner;
                // A splash that is finishing is left alone. Because forceLaunch is set here before
                // anything else runs, a second completion, or a fallback that already set the
                // flag, returns at this check.
                if (splash.isFinishing() || splash.forceLaunch) {
                    return;
                }
                splash.forceLaunch = true;
                // When the splash is not yet launchReady, only the flag is set and
                // fetchRemoteConfig is not called here.
                if (splash.launchReady) {
                    splash.fetchRemoteConfig();
                }
                return;
            }
        }
    }

    /** Progress of GameJoinUtils.downloadZip / extractZip; no kind reports it. */
    public final void onProgress(long done, long total, String stage, String label) {
    }
}
