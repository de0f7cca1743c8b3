/*
 * Routes clicks on an AttachEdit screen to one action, chosen by a selector fixed at construction.
 * Selectors 0 and 1 pass the edit's mainLayout to GameJoinUtils.hideView and then call Save or
 * Exit. Every other selector writes a slot number into edit.slotIndex and passes the clicked view
 * to applyAccentTint. The listener keeps only its two final fields, so any state shared between
 * buttons lives on the AttachEdit.
 */
package app.hud;

import android.view.View;

import app.game.GameJoinUtils;

import com.calbetia.roleplay.game.ui.AttachEdit;

public final class AttachEditClickListener implements View.OnClickListener {

    /**
     * Fixed for the life of the listener; picks the switch branch taken on every click.
     */
    public final int selector;
    public final AttachEdit edit;

    public AttachEditClickListener(AttachEdit edit, int selector) {
        this.selector = selector;
        this.edit = edit;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                AttachEdit edit = this.edit;
                // The layout is hidden before Save runs, so it is already hidden even if Save
                // throws.
                GameJoinUtils.hideView(edit.mainLayout);
                edit.Save();
                return;
            case 1:
                AttachEdit editor = this.edit;
                GameJoinUtils.hideView(editor.mainLayout);
                editor.Exit();
                return;
            case 2:
                AttachEdit buttonEdit = this.edit;
                // Slot numbers do not follow selector order: selector 2 gives slot 2, 3 gives slot
                // 0, 4 gives slot 1, and 5 to 7 give slots 3 to 5.
                buttonEdit.slotIndex = 2;
                buttonEdit.applyAccentTint(view);
                return;
            case 3:
                AttachEdit buttonEdit2 = this.edit;
                buttonEdit2.slotIndex = 0;
                buttonEdit2.applyAccentTint(view);
                return;
            case 4:
                AttachEdit buttonEdit3 = this.edit;
                buttonEdit3.slotIndex = 1;
                buttonEdit3.applyAccentTint(view);
                return;
            case 5:
                AttachEdit buttonEdit4 = this.edit;
                buttonEdit4.slotIndex = 3;
                buttonEdit4.applyAccentTint(view);
                return;
            case 6:
                AttachEdit buttonEdit5 = this.edit;
                buttonEdit5.slotIndex = 4;
                buttonEdit5.applyAccentTint(view);
                return;
            case 7:
                AttachEdit buttonEdit6 = this.edit;
                buttonEdit6.slotIndex = 5;
                buttonEdit6.applyAccentTint(view);
                return;
            // Any selector outside 0 to 7, negative ones included, ends up here and picks slot 6.
            default:
                AttachEdit buttonEdit7 = this.edit;
                buttonEdit7.slotIndex = 6;
                buttonEdit7.applyAccentTint(view);
                return;
        }
    }
}
