/*
 * Handles MediaPlayer playback errors: it logs the codes and posts RadioStatusRunnable action 1 to
 * the Hud's UI handler, passing retry as that runnable's playing flag. Returning true marks the
 * error as handled, so MediaPlayer does not also call its completion listener.
 */
package app.hud;

import android.media.MediaPlayer;
import android.util.Log;

import com.calbetia.roleplay.game.ui.Hud;

public final class RadioErrorListener implements MediaPlayer.OnErrorListener {
    public final Hud hud;
    public final boolean retry;

    public RadioErrorListener(Hud hud, boolean retry) { this.hud = hud; this.retry = retry; }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        Log.e("Hud", "radio error what=" + what + " extra=" + extra);
        hud.uiHandler.post(new RadioStatusRunnable(hud, retry, 1));
        return true;
    }
}
