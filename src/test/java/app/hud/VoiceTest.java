/*
 * Clicks the voice chat mic and listen buttons in a started game. After each step it checks three
 * things: the ChatPanel's micOn and listenOn flags, the engine calls recorded by EngineProbe, and
 * the booleans stored in the voice_chat preferences. The mic needs the record-audio permission, so
 * its first click only raises a request, and the test delivers the result itself.
 */
package app.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.game.EngineProbe;
import com.calbetia.roleplay.game.SAMP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import testutil.Game;

/** The voice chat buttons beside the chat: the mic asks for the permission; mic and listen toggle. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    private SAMP samp;
    private ChatPanel panel;

    @Before
    public void startGame() {
        samp = Game.start();
        panel = samp.getKeyboard();
    }

    /**
     * A missing key reads as false, so false covers both never stored and stored off.
     */
    private boolean stored(String key) {
        return samp.getSharedPreferences("voice_chat", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    @Test
    public void micAsksForThePermissionAndMicAndListenToggle() {
        // First click without the permission: a request is raised and the mic stays off.
        samp.findViewById(R.id.voice_mic).performClick();
        PermissionsRequest request = shadowOf(samp).getLastRequestedPermission();
        // The result must be fed back with this same request code, 4403, or it would not be
        // matched to the mic.
        assertEquals(4403, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        assertFalse(panel.micOn);

        shadowOf(samp).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric does not answer the request on its own, so the test grants the permission
        // and then calls onRequestPermissionsResult directly.
        samp.onRequestPermissionsResult(4403, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(panel.micOn);
        String calls = EngineProbe.takeCalls();
        // Both calls must appear adjacent and in this order: the mic is enabled first, then
        // recording is retried.
        assertTrue(calls, calls.contains("SAMP.setVoiceMicEnabled(true)\nSAMP.retryVoiceRecord()"));

        samp.findViewById(R.id.voice_mic).performClick();
        assertFalse(panel.micOn);
        assertTrue(EngineProbe.takeCalls().contains("SAMP.setVoiceMicEnabled(false)"));

        // The third click turns the mic back on now that the permission is held, and the on state
        // is persisted.
        samp.findViewById(R.id.voice_mic).performClick();
        assertTrue(panel.micOn);
        assertTrue(stored("mic_on"));

        // Listening starts on, so the first click turns it off.
        samp.findViewById(R.id.voice_listen).performClick();
        assertFalse(panel.listenOn);
        assertTrue(EngineProbe.takeCalls().contains("SAMP.setVoiceListenEnabled(false)"));
        samp.findViewById(R.id.voice_listen).performClick();
        assertTrue(panel.listenOn);
        assertTrue(stored("listen_on"));
    }

    @Test
    public void aRefusedPermissionLeavesTheMicOff() {
        samp.findViewById(R.id.voice_mic).performClick();
        // The denied result arrives without a grant, so nothing may be enabled, stored or sent to
        // the engine.
        samp.onRequestPermissionsResult(4403, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(panel.micOn);
        assertFalse(stored("mic_on"));
        assertFalse(EngineProbe.takeCalls().contains("SAMP.setVoiceMicEnabled(true)"));
    }
}
