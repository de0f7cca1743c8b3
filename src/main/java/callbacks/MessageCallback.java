/*
 * A Runnable posted with a message and a kind. When it runs on an activity that is already
 * finishing, it does nothing, so no notice is attached to a closing screen.
 */
package callbacks;

import androidx.appcompat.app.AlertDialog;

import com.calbetia.roleplay.launcher.AuthActivity;

import app.game.BanSyncWatcher;

/** Notices posted when the sign-in screen opens. Kind 0: ban. Kind 1: account opened on another phone. */
public final class MessageCallback implements Runnable {
    public final AuthActivity activity;
    public final String message;
    public final int kind;

    public MessageCallback(AuthActivity activity, String message, int kind) {
        this.activity = activity;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (activity.isFinishing()) {
            return;
        }
        switch (kind) {
            case 0:
                // A null or empty message falls back to a default ban text.
                BanSyncWatcher.reportBan(activity,
                        message != null && !message.isEmpty() ? message : "This device is banned.");
                return;
            default:
                // Any kind other than 0 shows the message in a plain dialog; OK with a null
                // listener just closes it.
                new AlertDialog.Builder(activity)
                        .setTitle("Already open")
                        .setMessage(message)
                        .setPositiveButton("OK", null)
                        .show();
        }
    }
}
