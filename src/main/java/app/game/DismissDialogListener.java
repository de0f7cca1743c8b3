/*
 * Closes the dialog on click, clears ForceUpdate.dialogShowing and resets ForceUpdate.notified in
 * that order, then passes the stored activity and message to ForceUpdate.openTelegram, so the
 * dialog is gone before that call runs.
 */
package app.game;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public final class DismissDialogListener implements View.OnClickListener {
    public final Dialog dialog;
    public final Activity activity;
    public final String message;

    public DismissDialogListener(Dialog dialog, Activity activity, String message) {
        this.dialog = dialog;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void onClick(View v) {
        Dialog dialog = this.dialog;
        Activity activity = this.activity;
        String message = this.message;
        ForceUpdate.dialogShowing.set(false);
        dialog.dismiss();
        ForceUpdate.notified = false;
        ForceUpdate.openTelegram(activity, message);
    }
}
