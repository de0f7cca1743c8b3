/*
 * Switches device audio between voice-chat routing and normal playback, as one static state.
 * setVoiceActive records the application context and the combined on flag. It then either takes
 * audio focus, enters communication mode and picks the loudspeaker, or releases focus and returns
 * to normal mode. setGameVoicePriority reads the stored context, so it does nothing before the
 * first setVoiceActive call.
 */
package app.game;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

/**
 * Audio route of the in-game voice chat: while the mic or listening is on, audio runs in
 * communication mode on the loudspeaker and holds audio focus (AudioFocusListener re-applies the
 * loudspeaker when focus comes back).
 */
public abstract class VoiceAudioRoute {
    private static final String TAG = "VoiceAudioRoute";
    public static volatile boolean voiceActive;
    public static volatile Context appContext;
    private static final AudioFocusListener focusListener = new AudioFocusListener();

    public static void setVoiceActive(Context context, boolean micOn, boolean listenOn) {
        // The context is stored before anything else, and voiceActive is set even when no
        // AudioManager is returned.
        appContext = context.getApplicationContext();
        boolean active = micOn || listenOn;
        voiceActive = active;
        AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        try {
            if (active) {
                // The same static listener instance both requests and abandons focus, so the
                // release matches this request.
                am.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
                setGameVoicePriority(true);
                forceLoudspeaker(appContext);
            } else {
                am.abandonAudioFocus(focusListener);
                setGameVoicePriority(false);
            }
        } catch (Throwable t) {
            // Any failure, including runtime errors, is only logged.
            Log.w(TAG, "setVoiceActive", t);
        }
    }

    public static void forceLoudspeaker(Context context) {
        if (context == null) {
            return;
        }
        AudioManager am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= 31) {
                // From API 31 the built-in speaker is picked from the available communication
                // devices. If none is listed, the loop ends and the route stays as it was.
                for (AudioDeviceInfo device : am.getAvailableCommunicationDevices()) {
                    if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                        am.setCommunicationDevice(device);
                        return;
                    }
                }
            } else {
                am.setSpeakerphoneOn(true);
            }
        } catch (Throwable t) {
            Log.w(TAG, "forceLoudspeaker", t);
        }
    }

    /** Communication mode while voice is on, normal mode otherwise. */
    public static void setGameVoicePriority(boolean on) {
        Context context = appContext;
        if (context == null) {
            return;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.setMode(on ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        }
    }
}
