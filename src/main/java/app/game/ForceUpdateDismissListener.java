/*
 * Resets the shared showing flag on dismissal, letting the next update dialog appear.
 */
package app.game;

import android.content.DialogInterface;

public final class ForceUpdateDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public final void onDismiss(DialogInterface dialog) {
        ForceUpdate.dialogShowing.set(false);
    }
}
