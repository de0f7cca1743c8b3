/*
 * Builds one MediaPlayer per run. Audio attributes, both listeners and the data source are set
 * first. The player is then handed to the Hud through the UI handler, and only after that does
 * asynchronous preparation start. Any exception during setup releases the half-built player and
 * posts a failure status instead.
 */
package radio;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Log;

import app.hud.RadioErrorListener;
import app.hud.RadioPlayerRunnable;
import app.hud.RadioPreparedListener;
import app.hud.RadioStatusRunnable;

import com.calbetia.roleplay.game.ui.Hud;

/**
 * Runs on the "radio-start" thread. It builds a MediaPlayer for the stream, publishes it as the
 * Hud's current player on the UI thread and prepares it asynchronously; RadioPreparedListener
 * starts playback and RadioErrorListener fails over. A failure to set up reports through
 * RadioStatusRunnable action 0.
 */
public final class RadioStartTask implements Runnable {
    public final Hud hud;
    public final String url;
    public final boolean showToast;

    public RadioStartTask(Hud hud, String url, boolean showToast) {
        this.hud = hud;
        this.url = url;
        this.showToast = showToast;
    }

    @Override
    public final void run() {
        // Declared outside the try so the catch can release a player that was created before the
        // failure.
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            // Both listeners are attached before setDataSource and prepareAsync, so no prepare or
            // error callback can arrive without a listener.
            player.setOnPreparedListener(new RadioPreparedListener(hud, player, showToast));
            player.setOnErrorListener(new RadioErrorListener(hud, showToast));
            // setDataSource can throw for a malformed URL or an I/O problem. That jumps to the
            // catch before the player is handed to the Hud.
            player.setDataSource(url);
            // The hand-over is posted before preparation starts. The Hud's field is written on the
            // UI handler's thread, not on this one.
            hud.uiHandler.post(new RadioPlayerRunnable(hud, player, 0));
            player.prepareAsync();
        } catch (Exception e) {
            Log.e("Hud", "radio start failed for " + url, e);
            if (player != null) {
                // A failure inside release is ignored, so the failure status below is still
                // posted.
                try { player.release(); } catch (Exception ignored) {}
            }
            // Action 0 of RadioStatusRunnable reports the failed start, and showToast is passed
            // through unchanged.
            hud.uiHandler.post(new RadioStatusRunnable(hud, showToast, 0));
        }
    }
}
