/*
 * Updates the Hud's current radio player from the thread that runs it. Action 0 installs the given
 * player. Any other action clears it, if it is still the current one, and ends the loading state.
 */
package app.hud;

import android.media.MediaPlayer;

import com.calbetia.roleplay.game.ui.Hud;

public final class RadioPlayerRunnable implements Runnable {
    public final int action;
    public final Hud hud;
    public final MediaPlayer player;

    public RadioPlayerRunnable(Hud hud, MediaPlayer player, int action) {
        this.action = action;
        this.hud = hud;
        this.player = player;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                hud.radioPlayer = player;
                break;
            }

            default: {
                // The identity check stops a late callback from an older player clearing a newer
                // player.
                if (hud.radioPlayer == player) hud.radioPlayer = null;
                hud.radioLoading = false;
                break;
            }
        }
    }
}
