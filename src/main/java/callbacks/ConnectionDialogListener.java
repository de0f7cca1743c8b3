/*
 * Kind 0 retries: it clears entryStarted and binds the update service again. Every other kind
 * closes the splash activity.
 */
package callbacks;

import android.content.DialogInterface;

import com.calbetia.roleplay.launcher.SplashActivity;

/** Buttons of the splash connection dialog. Kind 0: retry. Kind 1: exit. */
public final class ConnectionDialogListener implements DialogInterface.OnClickListener {
    public final SplashActivity activity;
    public final int kind;

    public ConnectionDialogListener(SplashActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                // Cleared before binding, so the entry flag is already reset when the binding is
                // made again.
                activity.entryStarted = false;
                activity.bindUpdateService();
                return;
            default:
                activity.finish();
        }
    }
}
