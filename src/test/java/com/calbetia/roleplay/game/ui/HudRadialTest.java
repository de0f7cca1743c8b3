/*
 * Drives the HUD's radial action menu through HudGame and checks which Hud methods ran by reading
 * the log returned by HudGame.calls(). A bare calls() is used to discard what earlier steps
 * logged, so the next assert sees only the chosen action's calls. Logged calls are joined by
 * newlines, so a contains() on two calls checks that they ran back to back and in that order.
 * EngineProbe's seat and seatbelt state is static, so a test that changes it puts it back in a
 * finally block.
 */
package com.calbetia.roleplay.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.calbetia.roleplay.game.EngineProbe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The radial action menu behind the inventory button, on foot and in a vehicle. The
 * engine stand-in answers "on foot, unbelted" unless a test sets it; for the vehicle menu the tests
 * mostly fill the wheel with the vehicle items, as the engine's in-vehicle answer does.
 */
@RunWith(RobolectricTestRunner.class)
public class HudRadialTest {

    /**
     * A fresh game is created for each test, so no HUD state carries over from one test to the
     * next.
     */
    private HudGame game;

    @Before
    public void startGame() {
        game = HudGame.start();
    }

    // ---- Jobs ----

    @Test
    public void onFootTheMenuLocksAndOpensTheInventory() {
        GtaRadialInventoryView wheel = game.openRadial(false);
        assertEquals(View.VISIBLE, wheel.getVisibility());
        assertEquals("ACTIONS", wheel.title);
        // Discards the calls made while opening, so the asserts below see only what the LOCK
        // choice triggers.
        HudGame.calls();

        game.chooseRadial(false, "LOCK");
        String calls = HudGame.calls();
        // The lock toggle must run immediately before the /lock command.
        assertTrue(calls, calls.contains("Hud.toggleVehicleLock()\nHud.sendGameCommand(/lock)"));
        // Choosing an item both hides the wheel and clears the Hud's inventory flag.
        assertEquals(View.GONE, wheel.getVisibility());
        assertFalse(game.hud.inventoryOpen);

        // On foot, the MEDKIT item sends the /inventory command.
        game.chooseRadial(false, "MEDKIT");
        assertTrue(HudGame.calls().contains("Hud.sendGameCommand(/inventory)"));
    }

    @Test
    public void inAVehicleTheMenuRunsTheVehicleActions() {
        // With the engine started, LIGHTS sets the local lights state to false and sends /v
        // lights.
        game.startEngine();
        game.chooseRadial(true, "LIGHTS");
        String calls = HudGame.calls();
        assertTrue(calls, calls.contains("Hud.setLocalLightsState(false)"));
        assertTrue(calls, calls.contains("Hud.sendGameCommand(/v lights)"));

        game.chooseRadial(true, "LOCK");
        assertTrue(HudGame.calls().contains("Hud.toggleVehicleLock()\nHud.sendGameCommand(/lock)"));
        game.chooseRadial(true, "WINDOWS");
        assertTrue(HudGame.calls().contains("Hud.toggleVehicleWindows()\nHud.sendGameCommand(/v windows)"));
        game.chooseRadial(true, "LEFT");
        // The indicator codes are LEFT 1, RIGHT 2 and HAZARD 3.
        assertTrue(HudGame.calls().contains("Hud.setVehicleIndicator(1)"));
        game.chooseRadial(true, "RIGHT");
        assertTrue(HudGame.calls().contains("Hud.setVehicleIndicator(2)"));
        game.chooseRadial(true, "HAZARD");
        assertTrue(HudGame.calls().contains("Hud.setVehicleIndicator(3)"));
        game.chooseRadial(true, "TRUNK");
        assertTrue(HudGame.calls().contains("Hud.sendGameCommand(/v trunk)"));
    }

    @Test
    public void exitLeavesTheVehicleWhenUnbelted() {
        game.chooseRadial(true, "EXIT");
        String calls = HudGame.calls();
        // Exit checks the seatbelt first and, when it is off, leaves the vehicle straight after.
        assertTrue(calls, calls.contains("Hud.isSeatbeltOn()\nHud.exitCurrentVehicle()"));
    }

    @Test
    public void exitIsRefusedWhileBelted() {
        // These are static probe values, so the finally restores the on-foot, unbelted defaults
        // even when an assert fails.
        EngineProbe.setInVehicle(true);
        EngineProbe.setSeatbelt(true);
        try {
            // While belted, EXIT still reads the seatbelt but skips the exit and shows a toast
            // instead.
            game.chooseRadial(false, "EXIT");
            String calls = HudGame.calls();
            assertTrue(calls, calls.contains("Hud.isSeatbeltOn()"));
            assertFalse(calls, calls.contains("Hud.exitCurrentVehicle()"));
            assertEquals("Unbuckle seatbelt first (/seatbelt)", ShadowToast.getTextOfLatestToast());
        } finally {
            EngineProbe.setInVehicle(false);
            EngineProbe.setSeatbelt(false);
        }
    }

    // ---- Rules and branches ----

    @Test
    public void theHubClosesTheMenuAndShowsTheHudAgain() {
        GtaRadialInventoryView w = game.openRadial(false);
        // The tab button stays hidden while the wheel is open.
        assertEquals(View.GONE, game.hud.tabButton.getVisibility());
        HudGame.calls();
        // A release at zero angle and zero distance from the centre lands on the hub, which closes
        // the wheel without sending anything.
        HudGame.release(w, w.centerX, w.centerY, 0, 0);
        assertEquals(View.GONE, w.getVisibility());
        assertEquals(View.VISIBLE, game.hud.tabButton.getVisibility());
        assertFalse(HudGame.calls().contains("sendGameCommand"));
    }

    @Test
    public void engineItemOnlyTurnsARunningEngineOff() {
        // With the engine not running, ENGINE sends nothing and starts no shutdown.
        game.chooseRadial(true, "ENGINE");
        assertFalse(HudGame.calls().contains("Hud.sendGameCommand(/engine)"));
        assertFalse(game.hud.shutdownInProgress);

        // Once the engine runs, ENGINE sends /engine and sets the local engine state to off.
        game.startEngine();
        game.chooseRadial(true, "ENGINE");
        String calls = HudGame.calls();
        assertTrue(calls, calls.contains("Hud.sendGameCommand(/engine)"));
        assertTrue(calls, calls.contains("Hud.setLocalEngineState(false)"));
    }

    @Test
    public void openingTheMenuReleasesAHeldFullBeam() {
        game.startEngine();
        // Pressing the full-beam button turns full beam on.
        HudGame.touch(game.hud.fullLightButton, MotionEvent.ACTION_DOWN, 5, 5);
        assertTrue(game.hud.fullBeamOn);
        HudGame.calls();
        // Opening the menu must switch off a held full beam and send the matching off command.
        game.openRadial(true);
        assertFalse(game.hud.fullBeamOn);
        assertTrue(HudGame.calls().contains("Hud.sendGameCommand(/v fulllights off)"));
    }

    @Test
    public void keyLegendPulsesThePadKeys() {
        game.openRadial(false);
        HudGame.calls();
        // Y N C H G F ALT ESC
        game.hud.keyLegend.getChildAt(4).performClick();
        game.hud.keyLegend.getChildAt(7).performClick();
        assertTrue(HudGame.calls().contains("Hud.pulsePadKey(101)\nHud.pulsePadKey(100)"));
    }
}
