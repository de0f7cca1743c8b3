/*
 * Presses the HUD's buttons and speedometer icons the way a player would, then checks the calls
 * that reach the engine and the HUD's static flags. Each test starts from HudGame.start, which
 * clears those flags and the startup calls, so calls() returns only what the test triggered. Timed
 * steps such as the engine start sequence run only when the test advances the main looper clock.
 */
package com.calbetia.roleplay.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.game.EngineProbe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.hud.HudOverlay;

/** The HUD's own buttons: engine start and stop, full beam hold, lights, camera, tab. */
@RunWith(RobolectricTestRunner.class)
public class HudButtonsTest {

    /**
     * Started activity and Hud with their helpers; replaced before each test.
     */
    private HudGame game;

    @Before
    public void startGame() {
        game = HudGame.start();
    }

    /**
     * Speedometer icons are looked up on the activity by id.
     */
    private View speedometerIcon(int id) {
        return game.samp.findViewById(id);
    }

    // ---- Jobs ----

    @Test
    public void engineButtonRunsTheStartSequenceAndASecondPressTurnsItOff() {
        // The first press hides the engine button and plays a sound at once; the rest of the start
        // sequence is timed.
        game.hud.engineButton.performClick();
        assertEquals(View.GONE, game.hud.engineButton.getVisibility());
        assertTrue(HudGame.calls().contains("Hud.playGameSound(1052)"));

        // 3000 ms covers the whole start sequence: engine state on, the /engine command, lights on
        // and the overlay animating.
        HudGame.advance(3000);
        String calls = HudGame.calls();
        assertTrue(calls, calls.contains("Hud.setLocalEngineState(true)"));
        assertTrue(calls, calls.contains("Hud.sendGameCommand(/engine)"));
        assertTrue(calls, calls.contains("Hud.setLocalLightsState(true)"));
        assertTrue(HudOverlay.animating);

        // The second press: the speedometer's engine icon.
        speedometerIcon(R.id.engine_icon).performClick();
        calls = HudGame.calls();
        assertTrue(calls, calls.contains("Hud.sendGameCommand(/engine)"));
        assertTrue(calls, calls.contains("Hud.setLocalEngineState(false)"));
        // Turning the engine off sends /engine again and stops the animation, with no wait needed.
        assertFalse(HudOverlay.animating);
    }

    @Test
    public void fullBeamIsOnWhileTheButtonIsHeld() {
        // The beam only reacts with the engine running, so the engine is started first.
        game.startEngine();
        View button = game.hud.fullLightButton;
        // The point (5, 5) lies inside the button. The beam is on from DOWN until UP, and each
        // edge sends its own /v fulllights command.
        HudGame.touch(button, MotionEvent.ACTION_DOWN, 5, 5);
        String calls = HudGame.calls();
        assertTrue(calls, calls.contains("Hud.setLocalHighBeamState(true)"));
        assertTrue(calls, calls.contains("Hud.sendGameCommand(/v fulllights on)"));
        assertTrue(game.hud.fullBeamOn);

        HudGame.touch(button, MotionEvent.ACTION_UP, 5, 5);
        calls = HudGame.calls();
        assertTrue(calls, calls.contains("Hud.setLocalHighBeamState(false)"));
        assertTrue(calls, calls.contains("Hud.sendGameCommand(/v fulllights off)"));
        assertFalse(game.hud.fullBeamOn);
    }

    @Test
    public void inAVehicleTheSpeedometerShowsWithTheEngineButtonThenTheBeamButton() {
        View speedometer = speedometerIcon(R.id.speedometer);
        assertEquals(View.GONE, speedometer.getVisibility());
        // The probe's answer is global native state, so the finally block sets it back to on foot
        // even when an assertion fails.
        EngineProbe.setInVehicle(true);
        try {
            // Setting the answer shows the overlay and speedometer without a looper run. Before
            // the engine starts, the engine button shows and the beam button does not; starting
            // the engine swaps them.
            assertTrue(HudOverlay.visible);
            assertEquals(View.VISIBLE, speedometer.getVisibility());
            assertEquals(View.VISIBLE, game.hud.engineButton.getVisibility());
            assertEquals(View.GONE, game.hud.fullLightButton.getVisibility());
            game.startEngine();
            assertEquals(View.GONE, game.hud.engineButton.getVisibility());
            assertEquals(View.VISIBLE, game.hud.fullLightButton.getVisibility());
        } finally {
            EngineProbe.setInVehicle(false);
        }
        // Leaving the vehicle hides the overlay, the speedometer and the beam button.
        assertFalse(HudOverlay.visible);
        assertEquals(View.GONE, speedometer.getVisibility());
        assertEquals(View.GONE, game.hud.fullLightButton.getVisibility());
    }

    @Test
    public void cameraAndTabButtonsCallTheEngine() {
        // The engine stand-in showed the HUD once the game was up.
        assertEquals(View.VISIBLE, game.hud.hudRoot.getVisibility());
        // isShown needs every ancestor to be visible, so this checks that the camera panel can
        // actually be seen, not just its own visibility flag.
        assertTrue(game.hud.cameraPanel.isShown());
        game.hud.cameraPanel.performClick();
        assertTrue(HudGame.calls().contains("Hud.clickCameraMode()"));
        game.hud.tabButton.performClick();
        assertTrue(HudGame.calls().contains("Hud.onTabOpen()"));
    }

    // ---- Rules and branches ----

    @Test
    public void pressesDuringTheStartSequenceAreIgnored() {
        // At 500 ms into the sequence, both the engine button and the speedometer icon are pressed
        // again; neither may start another sequence or a shutdown.
        game.hud.engineButton.performClick();
        HudGame.advance(500);
        game.hud.engineButton.performClick();
        speedometerIcon(R.id.engine_icon).performClick();
        HudGame.advance(3000);
        String calls = HudGame.calls();
        // Equal first and last indexes of /engine mean the command went out at most once.
        assertEquals(calls, calls.indexOf("Hud.sendGameCommand(/engine)"),
                calls.lastIndexOf("Hud.sendGameCommand(/engine)"));
        assertTrue(HudOverlay.animating);
        assertFalse(game.hud.shutdownInProgress);
    }

    @Test
    public void withTheEngineOffLightsStayOffAndTheBeamWillNotTurnOn() {
        // With the engine off, the lights icon only sets local lights off and the beam touch does
        // nothing; no command reaches the game.
        speedometerIcon(R.id.lights_icon).performClick();
        HudGame.touch(game.hud.fullLightButton, MotionEvent.ACTION_DOWN, 5, 5);
        String calls = HudGame.calls();
        assertTrue(calls, calls.contains("Hud.setLocalLightsState(false)"));
        assertFalse(calls, calls.contains("Hud.sendGameCommand"));
        assertFalse(game.hud.fullBeamOn);
    }

    @Test
    public void speedometerLightsIconTogglesTheLightsWhileTheEngineRuns() {
        game.startEngine();
        // Turning the lights off while the engine runs also turns the full beam off.
        speedometerIcon(R.id.lights_icon).performClick();
        String calls = HudGame.calls();
        assertTrue(calls, calls.contains("Hud.setLocalLightsState(false)"));
        assertTrue(calls, calls.contains("Hud.sendGameCommand(/v lights)"));
        assertTrue(calls, calls.contains("Hud.sendGameCommand(/v fulllights off)"));

        // Turning them back on sends no full-beam command.
        speedometerIcon(R.id.lights_icon).performClick();
        calls = HudGame.calls();
        assertTrue(calls, calls.contains("Hud.setLocalLightsState(true)"));
        assertFalse(calls, calls.contains("fulllights"));
    }

    @Test
    public void speedometerIndicatorIconsSetTheIndicators() {
        // Left, right and hazard send indicator values 1, 2 and 3, in that order and as
        // consecutive calls.
        speedometerIcon(R.id.left_icon).performClick();
        speedometerIcon(R.id.right_icon).performClick();
        speedometerIcon(R.id.hazard_icon).performClick();
        String calls = HudGame.calls();
        assertTrue(calls, calls.contains("Hud.setVehicleIndicator(1)\nHud.setVehicleIndicator(2)\nHud.setVehicleIndicator(3)"));
    }
}
