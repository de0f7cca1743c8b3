/*
 * Runs when a radio MediaPlayer finishes preparing. While the player is in a vehicle, playback
 * starts at 28% volume and a RadioStatusRunnable is posted. Otherwise the prepared player is
 * released and a RadioPlayerRunnable is posted with the stored player. Any exception posts HudTask
 * selector 7 to clear radioLoading. All follow-up work goes through hud.uiHandler and is not run
 * inline.
 */
package app.hud;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.calbetia.roleplay.game.ui.Hud;

public final class RadioPreparedListener implements MediaPlayer.OnPreparedListener {

    public final Hud hud;
    public final MediaPlayer player;
    public final boolean playOnReady;

    public RadioPreparedListener(Hud hud, MediaPlayer player, boolean playOnReady) {
        this.hud = hud;
        this.player = player;
        this.playOnReady = playOnReady;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        MediaPlayer player = this.player;
        boolean playOnReady = this.playOnReady;
        Hud hud = this.hud;
        Handler handler = hud.uiHandler;
        try {
            // The vehicle check happens when preparation completes, not when it was requested.
            if (hud.playerInVehicle) {
                mp.setVolume(0.28f, 0.28f);
                mp.start();
                handler.post(new RadioStatusRunnable(hud, playOnReady, 2));
            } else {
                try {
                    // A failed release is swallowed, so the follow-up post below still runs.
                    mp.release();
                } catch (Exception ignored) {
                }
                handler.post(new RadioPlayerRunnable(hud, player, 1));
            }
        } catch (Exception ex) {
            Log.e("Hud", "radio start failed", ex);
            // Clears radioLoading, so a later station start is not blocked by the failed one.
            handler.post(new HudTask(hud, 7));
        }
    }
}
