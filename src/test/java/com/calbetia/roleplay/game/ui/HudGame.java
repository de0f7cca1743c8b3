/*
 * Builds the HUD test fixture. It starts the game activity, takes the Hud the engine side created,
 * hides the loading screen, lays out the window and clears the startup calls. Tests then drive
 * views with real MotionEvents, run timed steps by stepping the main looper clock, and read engine
 * calls through calls(). start has to come first, because only it resets the static HudOverlay
 * flags before the activity starts.
 */
package com.calbetia.roleplay.game.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calbetia.roleplay.game.EngineProbe;
import com.calbetia.roleplay.game.SAMP;


import java.time.Duration;

import app.hud.HudOverlay;
import app.hud.RadialItem;
import testutil.Wait;
import testutil.Game;

/**
 * The game screen for the HUD tests: SAMP started with the intent START builds, so the engine
 * stand-in's initializeSAMP constructs and shows the Hud; the loading screen is then hidden as the
 * engine hides it, and the window laid out. Gestures go through the views' own touch
 * handling; what reaches the engine is read from the stand-in's probe.
 */
final class HudGame {
    /**
     * Activity under test, used for window and view lookups.
     */
    final SAMP samp;
    /**
     * The Hud constructed on the engine side, read from Hud.instance.
     */
    final Hud hud;

    private HudGame(SAMP samp, Hud hud) {
        this.samp = samp;
        this.hud = hud;
    }

    static HudGame start() {
        // The speedometer flags are static and outlive a test; a new game starts with them clear.
        HudOverlay.visible = false;
        HudOverlay.animating = false;
        HudOverlay.locked = false;
        HudOverlay.active = false;
        SAMP samp = Game.start();
        // Hud.instance is read only after Game.start, by which point the engine side has built the
        // Hud.
        HudGame game = new HudGame(samp, Hud.instance);
        // The loading screen is hidden as the engine would hide it, before layout, so the HUD is
        // tested in its in-game state.
        samp.hideLoadingScreen();
        game.layout();
        // Clears the calls made during startup, so each test's calls() sees only its own.
        EngineProbe.takeCalls();
        return game;
    }

    /** Presses the engine button and lets the start sequence finish. */
    void startEngine() {
        hud.engineButton.performClick();
        advance(3000);
        // Clears the start sequence's calls, so a test's next read begins after them.
        calls();
    }

    GtaRadialInventoryView openRadial(boolean inVehicle) {
        hud.inventoryButton.performClick();
        GtaRadialInventoryView wheel = hud.radialInventory;
        // On foot is the default answer, so only the vehicle menu is filled by hand; layout then
        // gives the wheel its centre and radii.
        if (inVehicle) wheel.populateItems(true, false);
        layout();
        return wheel;
    }

    /**
     * Opens the radial menu and releases on the item with that label. The engine stand-in answers
     * "on foot" unless a test sets otherwise; for the vehicle menu the wheel is filled as the
     * in-vehicle answer does.
     */
    void chooseRadial(boolean inVehicle, String label) {
        GtaRadialInventoryView w = openRadial(inVehicle);
        // Main items are spread evenly, starting from straight up: with 4 items, item 2 sits at
        // -90 + 2 * 90 = 90 degrees. The release lands midway between the ring radius and the
        // outer radius.
        for (int i = 0; i < w.mainItems.size(); i++) {
            if (((RadialItem) w.mainItems.get(i)).label.equals(label)) {
                release(w, w.centerX, w.centerY, -90 + i * 360.0 / w.mainItems.size(),
                        (w.ringRadius + w.outerRadius) / 2);
                return;
            }
        }
        // Sub-items use the wheel's own angles and orbit radius; a label found on neither ring
        // fails the test.
        float[] angles = GtaRadialInventoryView.anglesFor(w.subItems.size());
        for (int i = 0; i < w.subItems.size(); i++) {
            if (((RadialItem) w.subItems.get(i)).label.equals(label)) {
                release(w, w.centerX, w.centerY, angles[i], w.orbitRadius);
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    static void idle() {
        Wait.idle();
    }

    /** Lets the main looper's clock run on in small steps, so timed steps that post further ones run too. */
    static void advance(long millis) {
        // Works in 10 ms steps, and a length that is not a multiple of 10 rounds up: 15 runs two
        // steps, which is 20 ms.
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The native calls the app made since the last read. */
    static String calls() {
        return EngineProbe.takeCalls();
    }

    /** Lays the window out at the display's size (the speedometer takes a shorter one for a keyboard). */
    void layout() {
        View decor = samp.getWindow().getDecorView();
        // Exact specs at the display metrics give the decor the screen's size.
        int w = samp.getResources().getDisplayMetrics().widthPixels;
        int h = samp.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event is recycled after dispatch, so views must not keep a reference to it.
        e.recycle();
    }

    /** Presses and releases at a point given by its angle (screen degrees, -90 is up) and distance. */
    static void release(View v, float cx, float cy, double degrees, float radius) {
        // Screen y grows downward, so -90 degrees gives cos 0 and sin -1, which puts the point
        // radius pixels straight above the centre.
        float x = cx + (float) (Math.cos(Math.toRadians(degrees)) * radius);
        float y = cy + (float) (Math.sin(Math.toRadians(degrees)) * radius);
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        // Idle runs any work that the release posted.
        idle();
    }
}
