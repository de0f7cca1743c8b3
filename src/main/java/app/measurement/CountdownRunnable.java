/*
 * Runs once a second on UiHelper.mainHandler by reposting itself, so the caller starts it only
 * once. The label is read at construction, so each tick writes the base text plus the count
 * instead of appending to what is shown.
 */
package app.measurement;

import android.app.Dialog;
import android.widget.CheckBox;

import core.UiHelper;

/**
 * Counts the rules dialog's wait down once a second on the accept box's label, then enables the
 * box. Stops once the dialog is closed.
 */
public final class CountdownRunnable implements Runnable {
    public final Dialog dialog;
    public final CheckBox checkBox;
    public final CharSequence label;
    public int remaining;

    public CountdownRunnable(Dialog dialog, CheckBox checkBox, int seconds) {
        this.dialog = dialog;
        this.checkBox = checkBox;
        this.label = checkBox.getText();
        this.remaining = seconds;
    }

    @Override
    public final void run() {
        if (!dialog.isShowing()) {
            return;
        }
        // With 3 seconds it shows (3), (2) and (1) a second apart, then the plain label with the
        // box enabled. Closing the dialog ends the chain and leaves the box disabled.
        if (remaining > 0) {
            checkBox.setEnabled(false);
            checkBox.setText(label + " (" + remaining + ")");
            remaining--;
            UiHelper.mainHandler.postDelayed(this, 1000L);
        } else {
            checkBox.setText(label);
            checkBox.setEnabled(true);
        }
    }
}
