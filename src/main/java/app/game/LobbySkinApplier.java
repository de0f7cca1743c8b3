package app.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.launcher.ui.LobbyCharacterView;

/**
 * Runs on the main thread to show a downloaded static preview on the lobby character view.
 */
public final class LobbySkinApplier implements Runnable {
    public final Bitmap capture;
    public final Context context;
    public final int sequence;
    public final int skin;
    public final View view;

    public LobbySkinApplier(View view, int sequence, Bitmap capture, Context context, int skin) {
        this.view = view;
        this.sequence = sequence;
        this.capture = capture;
        this.context = context;
        this.skin = skin;
    }

    @Override
    public final void run() {
        // Skip if a newer request took over the view, the bitmap is unusable, or a yaw atlas is in use.
        View view2 = this.view;
        Object seqTag = view2.getTag(R.id.tag_lobby_ped_seq);
        // A missing or non-Integer tag also skips, as does any sequence other than this request's.
        if (!(seqTag instanceof Integer) || ((Integer) seqTag).intValue() != this.sequence) return;
        if (!LobbySkinLoader.isCharacterCapture(this.capture)) return;
        Context context = this.context;
        int skinId = this.skin;
        if (GameJoinUtils.isYawSkinActive(context, skinId) || GameJoinUtils.hasYawAtlas(context)) return;
        LobbyCharacterView characterView = (LobbyCharacterView) view2.findViewById(R.id.lobbyCharacter);
        if (characterView != null) {
            characterView.setVisibility(View.VISIBLE);
            characterView.setAlpha(1.0f);
            // Order matters: yaw frames are cleared before the capture is set.
            characterView.setYawFrames(null); // the static preview replaces any yaw frames
            characterView.setCapture(this.capture);
        }
        // Logged even when the character view is missing.
        StringBuilder log = new StringBuilder("lobby ped downloaded skin=");
        log.append(skinId);
        log.append(" ");
        log.append(this.capture.getWidth());
        log.append("x");
        log.append(this.capture.getHeight());
        Log.i("LobbySkinSync", log.toString());
    }
}
