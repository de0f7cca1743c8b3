/*
 * Acts on the broadcast a PackageInstaller session sends when an install step finishes. It logs
 * the status and message, then branches on the status. A pending confirmation launches the system
 * intent carried in the extras; if that launch fails it falls back to UpdateActivity in GameUpdate
 * mode, and then to a toast. Success posts a DelayedRestart to the main looper 600 ms later.
 */
package com.calbetia.roleplay.launcher;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import app.update.DelayedRestart;
import strings.ExitReasonFormatter;

/**
 * Receives the result of a package installer session.
 *
 *   STATUS_PENDING_USER_ACTION → open Android install confirmation UI
 *   STATUS_SUCCESS             → show a toast and schedule a restart
 *   STATUS_FAILURE_ABORTED / STATUS_FAILURE_CONFLICT → ignored
 *   other failures             → show error
 */
public class ApkInstallReceiver extends BroadcastReceiver {

    public static final int NO_FLAGS;

    static {
        NO_FLAGS = 0;
    }

    private static final String TAG = "ApkInstallReceiver";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) return;

        // A broadcast without EXTRA_STATUS is treated as STATUS_FAILURE, so it reaches the default
        // branch and shows an error toast.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
                PackageInstaller.STATUS_FAILURE);
        String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
        Log.i(TAG, "install status=" + status + " msg=" + message);

        switch (status) {
            case PackageInstaller.STATUS_PENDING_USER_ACTION: {
                // Android requires the user to confirm on the install dialog
                Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                if (confirm == null) {
                    Log.e(TAG, "PENDING_USER_ACTION without EXTRA_INTENT");
                    return;
                }
                // A receiver's context is not an activity, so the confirmation screen has to start
                // in a new task.
                confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // On Android 14 and later, options allowing a background activity start are
                    // attached. The inner catch keeps a failure to set them from blocking the
                    // launch, which then goes ahead with the basic options.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        ActivityOptions opts = ActivityOptions.makeBasic();
                        try {
                            opts.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
                        } catch (Throwable ignored) {
                        }
                        context.startActivity(confirm, opts.toBundle());
                    } else {
                        context.startActivity(confirm);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Could not open install confirm UI", e);
                    try {
                        // CLEAR_TOP brings an existing UpdateActivity forward instead of stacking
                        // another, and the intent carries mode GameUpdate to it.
                        Intent returnToUpdate = new Intent(context, UpdateActivity.class);
                        returnToUpdate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        returnToUpdate.putExtra("mode", "GameUpdate");
                        context.startActivity(returnToUpdate);
                    } catch (Exception ex) {
                        // Last resort when neither the confirmation screen nor UpdateActivity can
                        // be opened.
                        Toast.makeText(context,
                                "نەتوانرا دامەزرێنەر بکرێتەوە",
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }

            case PackageInstaller.STATUS_SUCCESS:
                Toast.makeText(context,
                        "\u0646\u0648\u06ce\u06a9\u0631\u062f\u0646\u06d5\u0648\u06d5 \u062f\u0627\u0645\u06d5\u0632\u0631\u0627 \u2014 \u06a9\u0631\u062f\u0646\u06d5\u0648\u06d5\u2026",
                        Toast.LENGTH_SHORT).show();
                // The restart waits 600 ms on the main looper, which leaves the short toast time
                // to appear before it runs.
                new android.os.Handler(android.os.Looper.getMainLooper())
                        .postDelayed(new DelayedRestart(context, 1), 600L);
                break;

            case PackageInstaller.STATUS_FAILURE_ABORTED:
            case PackageInstaller.STATUS_FAILURE_CONFLICT:
                // No error toast for these results.
                break;

            default:
                // A null or whitespace-only message is replaced by text that ExitReasonFormatter
                // builds from a fixed prefix, the numeric status and a closing parenthesis.
                // Otherwise the installer's own message is shown.
                String err = (message == null || message.trim().isEmpty())
                        ? ExitReasonFormatter.format("دامەزراندن سەرکەوتوو نەبوو (", status, ")")
                        : message;
                Toast.makeText(context, err, Toast.LENGTH_LONG).show();
        }
    }
}
