/*
 * Tests the weapon wheel, the job wheel and the per-job pie menu by releasing at polar positions
 * around each view's centre. Each wheel is opened through its Hud button and then game.layout(),
 * which gives it the centre and radii the release helpers read. The helpers aim at the middle of a
 * slice, at angle -90 + k·sweep + sweep/2 degrees so slice 0 starts at the top, and at a radius
 * halfway across the ring. pieMenu() looks for the pie menu as the first child of the topmost
 * content layer and returns null once it has closed.
 */
package com.calbetia.roleplay.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.hud.PieMenuView;

/**
 * The weapon wheel and the job wheel with its per-job pie menu. The engine stand-in's
 * weapon slots are 13 empty ones and the armed weapon is 0 (fist).
 */
@RunWith(RobolectricTestRunner.class)
public class WheelTest {

    private HudGame game;

    @Before
    public void startGame() {
        game = HudGame.start();
    }

    private GtaWeaponWheelView openWeapons() {
        game.hud.weaponCard.performClick();
        game.layout();
        return game.hud.weaponWheel;
    }

    /** Releases on segment k of the weapon wheel (12 segments clockwise from the top). */
    private static void releaseSegment(GtaWeaponWheelView w, int k) {
        // Segments are 30 degrees wide; for k = 6 the angle is -90 + 180 + 15 = 105, the middle of
        // that segment at mid-ring radius.
        HudGame.release(w, w.centerX, w.centerY, -90 + k * 30 + 15, (w.middleRadius + w.outerRadius) / 2);
    }

    private GtaJobWheelView openJobs() {
        game.hud.shopButton.performClick();
        game.layout();
        return game.hud.jobWheel;
    }

    private static void releaseSlice(GtaJobWheelView w, int k) {
        // The sweep depends on the length of JOBS, so the slice for a given job index moves if
        // that array changes.
        float sweep = 360f / GtaJobWheelView.JOBS.length;
        HudGame.release(w, w.centerX, w.centerY, -90 + k * sweep + sweep / 2, (w.middleRadius + w.outerRadius) / 2);
    }

    private PieMenuView pieMenu() {
        ViewGroup content = game.samp.findViewById(android.R.id.content);
        // Relies on the pie layer being the last child added to the content view.
        View layer = content.getChildAt(content.getChildCount() - 1);
        return layer instanceof ViewGroup && ((ViewGroup) layer).getChildAt(0) instanceof PieMenuView
                ? (PieMenuView) ((ViewGroup) layer).getChildAt(0) : null;
    }

    private static void releasePie(PieMenuView m, int k) {
        // With 3 items the sweep is 120, so item 0 is hit at -90 + 60 = -30 degrees.
        float sweep = 360f / m.items.length;
        HudGame.release(m, m.centerX, m.centerY, -90 + k * sweep + sweep / 2, (m.ringRadius + m.outerRadius) / 2);
    }

    // ---- Jobs ----

    @Test
    public void weaponWheelShowsTheEngineSlotsAndArmsTheChosenWeapon() {
        GtaWeaponWheelView wheel = openWeapons();
        String calls = HudGame.calls();
        // Opening reads the slot data first, then the armed weapon id.
        assertTrue(calls, calls.contains("Hud.getWeaponWheelData()\nHud.getArmedWeaponId()"));
        assertEquals(View.VISIBLE, wheel.getVisibility());
        // Armed id 0 puts the selection on slot 0.
        assertEquals(0, wheel.armedWeaponId);
        assertEquals(0, wheel.selectedSlot);

        // Segment 6 is the fist slot, which is never empty.
        releaseSegment(wheel, 6);
        // Releasing on the fist slot arms id 0 and closes the wheel.
        assertTrue(HudGame.calls().contains("Hud.setArmedWeaponId(0)"));
        assertEquals(View.GONE, wheel.getVisibility());
        assertFalse(game.hud.weaponWheelOpen);
    }

    @Test
    public void jobWheelPicksAJobAndItsPieMenuSendsTheJobAction() {
        GtaJobWheelView wheel = openJobs();
        assertEquals(View.VISIBLE, wheel.getVisibility());
        // Releasing on slice 6 only selects the job; nothing is sent until the hub release
        // confirms it.
        releaseSlice(wheel, 6);
        assertFalse(HudGame.calls().contains("sendGameCommand"));
        // The hub release sends the selected job's command and shows its toast.
        HudGame.release(wheel, wheel.centerX, wheel.centerY, 0, 0);
        assertTrue(HudGame.calls().contains("Hud.sendGameCommand(/shwen TaxiDriver)"));
        assertEquals("TAXI", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, wheel.getVisibility());

        // The engine confirms the job.
        game.hud.setJobSelection(6, null);
        // The confirmation relabels the shop button and marks the job with /jobmark.
        assertEquals("\u062a\u0627\u06a9\u0633\u06cc", game.hud.shopLabel.getText().toString());
        assertTrue(HudGame.calls().contains("Hud.sendGameCommand(/jobmark)"));

        // With a job held, the shop button sends /jobmark again and opens that job's pie menu
        // instead of the wheel.
        game.hud.shopButton.performClick();
        assertTrue(HudGame.calls().contains("Hud.sendGameCommand(/jobmark)"));
        game.layout();
        PieMenuView menu = pieMenu();
        assertEquals(3, menu.items.length);
        // Item 0 is only selected here; the hub release then sends it (/jobhelp for this job) and
        // closes the menu.
        releasePie(menu, 0);
        HudGame.release(menu, menu.centerX, menu.centerY, 0, 0);
        assertTrue(HudGame.calls().contains("Hud.sendGameCommand(/jobhelp)"));
        assertEquals(null, pieMenu());
    }

    // ---- Rules and branches ----

    @Test
    public void weaponWheelIgnoresEmptySegmentsAndTheHubCloses() {
        GtaWeaponWheelView wheel = openWeapons();
        HudGame.calls();
        // Segment 0 is an empty slot, so the release is ignored and the wheel stays open.
        releaseSegment(wheel, 0);
        assertEquals(View.VISIBLE, wheel.getVisibility());
        HudGame.release(wheel, wheel.centerX, wheel.centerY, 0, 0);
        assertEquals(View.GONE, wheel.getVisibility());
        assertFalse(HudGame.calls().contains("setArmedWeaponId"));
    }

    @Test
    public void jobButtonClosesAnOpenWheelAndOutsideClosesItToo() {
        GtaJobWheelView wheel = openJobs();
        // A second click on the job button closes the wheel that is already open.
        game.hud.shopButton.performClick();
        assertEquals(View.GONE, wheel.getVisibility());
        openJobs();
        // A release at 1.3 times the outer radius lies outside the wheel and closes it without
        // sending a command.
        HudGame.release(wheel, wheel.centerX, wheel.centerY, 90, wheel.outerRadius * 1.3f);
        assertEquals(View.GONE, wheel.getVisibility());
        assertFalse(HudGame.calls().contains("sendGameCommand"));
    }

    @Test
    public void pieMenuClosesWithoutSendingForCloseAndOutside() {
        // jobName follows the index, not the string passed in.
        game.hud.setJobSelection(0, "ignored");
        assertEquals("\u062a\u0627\u06b5\u06d5\u0628\u0627\u062a", game.hud.jobName);
        game.hud.shopButton.performClick();
        game.layout();
        PieMenuView menu = pieMenu();
        HudGame.calls();
        // Job 0: its two actions, help, quit, and close (no command).
        releasePie(menu, 4);
        // Item 4 is close; confirming it on the hub closes the menu without a command.
        HudGame.release(menu, menu.centerX, menu.centerY, 0, 0);
        assertEquals(null, pieMenu());
        assertFalse(HudGame.calls().contains("sendGameCommand"));

        game.hud.shopButton.performClick();
        game.layout();
        menu = pieMenu();
        HudGame.calls();
        // A release beyond the outer radius closes the menu and sends nothing.
        HudGame.release(menu, menu.centerX, menu.centerY, 90, menu.outerRadius * 1.3f);
        assertEquals(null, pieMenu());
        assertFalse(HudGame.calls().contains("sendGameCommand"));
    }

    @Test
    public void aPieMenuWithoutItemsTakesAReleaseOnItsHub() {
        // Built directly with no items and sized by updateSize so it has a centre; a hub release
        // then sends nothing.
        PieMenuView menu = new PieMenuView(game.samp);
        menu.updateSize(800, 600);
        HudGame.calls();
        HudGame.release(menu, menu.centerX, menu.centerY, 0, 0);
        assertFalse(HudGame.calls().contains("sendGameCommand"));
    }

    @Test
    public void aNegativeJobResetsTheLabelAndMarksNothing() {
        // A negative index restores the default label, sends no /jobmark and stores -1.
        game.hud.setJobSelection(-1, "Anything");
        assertEquals("\u06a9\u0627\u0631", game.hud.shopLabel.getText().toString());
        assertFalse(HudGame.calls().contains("/jobmark"));
        assertEquals(-1, game.hud.jobIndex);
    }
}
