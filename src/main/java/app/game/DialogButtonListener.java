/*
 * Closes a dialog on click; action 0 also clears ForceUpdate.dialogShowing before dismissing, so
 * the flag stops reporting an open dialog, while any other action only dismisses.
 */
package app.game;

import android.app.Dialog;
import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {
    public final int action;
    public final Dialog dialog;

    public DialogButtonListener(Dialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                Dialog d0 = this.dialog;
                ForceUpdate.dialogShowing.set(false);
                d0.dismiss();
                break;
            default:
                this.dialog.dismiss();
                break;
        }
    }
}
