/*
 * Handles a dialog button click by branching on action alone: action 0 treats payload as a
 * MessageHandler whose owner is an UpdateActivity and moves on to MainActivity, while any other
 * action treats payload as a SettingsFragment and starts the game file download through
 * GameIntegrity.
 */
package app.launcher.callbacks;

import android.content.DialogInterface;
import android.content.Intent;

import com.calbetia.roleplay.launcher.MainActivity;
import com.calbetia.roleplay.launcher.UpdateActivity;

import app.fragments.SettingsFragment;
import app.game.GameIntegrity;
import app.update.MessageHandler;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object payload;

    public DialogClickListener(int action, Object payload) {
        this.action  = action;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        // The dialog and the clicked button index are ignored, so a payload of the wrong type for
        // the chosen action throws ClassCastException.
        switch (action) {
            case 0: {
                // Leave the update screen for MainActivity.
                UpdateActivity a = (UpdateActivity) ((MessageHandler) payload).owner;
                Intent next = new Intent(a, MainActivity.class);
                a.startActivity(next);
                // Finishing right after startActivity takes the update screen off the back stack,
                // so Back from MainActivity does not return to it.
                a.finish();
                break;
            }
            default: {
                // payload is the SettingsFragment; skip if it is no longer attached.
                SettingsFragment frag = (SettingsFragment) payload;
                if (frag.getActivity() != null) {
                    GameIntegrity.startOriginalDownload(frag.getActivity());
                }
                break;
            }
        }
    }
}
