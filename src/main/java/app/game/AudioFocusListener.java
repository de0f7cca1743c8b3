package app.game;

import android.media.AudioManager;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    @Override
    public void onAudioFocusChange(int focusChange) {
        // 1 is AUDIOFOCUS_GAIN; losses and transient gains are ignored.
        if (focusChange == 1 && VoiceAudioRoute.voiceActive) {
            // full focus regained while voice is active: reapply the loudspeaker route
            VoiceAudioRoute.forceLoudspeaker(VoiceAudioRoute.appContext);
        }
    }
}
