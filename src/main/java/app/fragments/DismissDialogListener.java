/*
 * Dialog button listener that only closes the dialog it belongs to, whichever button was pressed.
 */
package app.fragments;

import android.content.DialogInterface;

import java.io.File;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        File file = SettingsFragment.calbetiaDir;
        dialogInterface.dismiss();
    }
}
