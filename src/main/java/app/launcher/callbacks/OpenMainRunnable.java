/*
 * Moves from the update screen to MainActivity: it casts the handler's owner to UpdateActivity,
 * starts MainActivity and finishes the update screen. Action 0 and every other value run the same
 * steps.
 */
package app.launcher.callbacks;

import android.content.Intent;

import com.calbetia.roleplay.launcher.MainActivity;
import com.calbetia.roleplay.launcher.UpdateActivity;

import app.update.MessageHandler;

public final class OpenMainRunnable implements Runnable {
    public final int action;
    public final MessageHandler host;

    public OpenMainRunnable(MessageHandler host, int action) {
        this.action = action;
        this.host   = host;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {
                // openMainActivity()
                UpdateActivity a = (UpdateActivity) host.owner;
                Intent next = new Intent(a, MainActivity.class);
                a.startActivity(next);
                a.finish();
                break;
            }
            default: {
                // Same as action 0: leave the update screen for MainActivity.
                UpdateActivity a = (UpdateActivity) host.owner;
                Intent next = new Intent(a, MainActivity.class);
                a.startActivity(next);
                a.finish();
                break;
            }
        }
    }
}
