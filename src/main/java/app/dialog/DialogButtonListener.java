/*
 * Click handler for a dialog's buttons, with a mode fixed at construction. On click it plays the
 * manager's click animation on the tapped view, then sends a response code together with the
 * manager's current selectedItem and selectedText. DialogListAdapter binding and ItemClickListener
 * write that selection, so it reflects the highlighted row when a button is pressed.
 */
package app.dialog;

import android.view.View;

import com.calbetia.roleplay.game.ui.dialog.DialogManager;

public final class DialogButtonListener implements View.OnClickListener {

    public final int mode;

    public final DialogManager dialogManager;

    public DialogButtonListener(DialogManager dialogManager, int i) {
        this.mode = i;
        this.dialogManager = dialogManager;
    }

    @Override
    public final void onClick(View v) {
        // Mode 0 sends response 1, any other mode sends response 0
        switch (this.mode) {
            case 0: {
                DialogManager dialogManager = this.dialogManager;
                v.startAnimation(dialogManager.clickAnimation);
                dialogManager.sendResponse(1, dialogManager.selectedItem, dialogManager.selectedText);
                break;
            }
            default: {
                DialogManager dialogManager = this.dialogManager;
                v.startAnimation(dialogManager.clickAnimation);
                dialogManager.sendResponse(0, dialogManager.selectedItem, dialogManager.selectedText);
            }
        }
    }
}
