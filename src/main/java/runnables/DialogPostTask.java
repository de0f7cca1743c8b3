/*
 * A Runnable meant for the main thread. Kind 1 picks a live activity and clears
 * ForceUpdate.updateInProgress. It then records the URL and token in ForceUpdate's static fields
 * and in shared preferences, and shows the update dialog. Any other kind returns at once.
 */
package runnables;

import android.app.Activity;
import android.content.Context;

import app.game.ForceUpdate;
import app.game.GameJoinUtils;

/**
 * Main-thread step chosen by kind. Kind 1: show the forced-update notice for this update token on
 * the given screen (or the launcher's current one) and remember the token, so each update is
 * announced once.
 */
public final class DialogPostTask implements Runnable {
    public final Context context;
    public final String token;
    public final String title;
    public final String message;
    public final String url;
    public final int kind;

    public DialogPostTask(Context context, String token, String title, String message, String url, int kind) {
        this.context = context;
        this.token = token;
        this.title = title;
        this.message = message;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                // The given context is used only if it is an activity that is not finishing.
                // Otherwise GameJoinUtils.currentActivity is used, and that may be null.
                Activity activity = context instanceof Activity && !((Activity) context).isFinishing()
                        ? (Activity) context : GameJoinUtils.currentActivity;
                // The flag is cleared before the activity check, so it drops even when nothing
                // ends up being shown.
                ForceUpdate.updateInProgress = false;
                // The fallback activity may itself be finishing. In that case nothing is stored
                // and the token is not remembered, so the same update can be announced again
                // later.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // The static fields are set before the dialog so that the rest of the process sees
                // this token as handled right away.
                ForceUpdate.notified = true;
                ForceUpdate.updateUrl = url;
                ForceUpdate.lastToken = token;
                // apply writes asynchronously. Within this process, ForceUpdate.lastToken already
                // holds the value in the meantime.
                activity.getApplicationContext().getSharedPreferences("calbetia_force_update", Context.MODE_PRIVATE)
                        .edit()
                        .putString("telegram_token", token)
                        .apply();
                // The dialog is shown last, after every record of the token is in place.
                ForceUpdate.showUpdateDialog(activity, title, message, url);
                return;
            }
            default:
                return;
        }
    }
}
