/*
 * Checks the vehicle radio. pick() chooses RADIO on the vehicle wheel and clicks a row of the
 * radio overlay; the stream is started on a background thread that posts its results to the main
 * looper. until() alternates advancing HudGame's clock with a short real sleep so those posts get
 * run, then idles once more and rechecks. startGame registers every stream URL as playable media,
 * and failing() or addException then override a single station.
 */
package com.calbetia.roleplay.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.ViewGroup;

import com.calbetia.roleplay.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * The in-vehicle radio, opened from the vehicle's radial menu. The streams are Robolectric
 * media entries; the player is "in a vehicle" once the Hud holds the engine's in-vehicle answer.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    private HudGame game;

    @Before
    public void startGame() {
        game = HudGame.start();
        // Every station gets a 600-second media entry so ShadowMediaPlayer can prepare and play
        // it.
        for (String url : Hud.streamUrls) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(600_000, 0));
        }
    }

    /**
     * Replaces the station's entry with one that raises an IO error 10 ms into playback; the later
     * entry takes the place of the one from startGame.
     */
    private static void failing(int station) {
        MediaInfo info = new MediaInfo(600_000, 0);
        info.scheduleErrorAtOffset(10, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Hud.streamUrls[station]), info);
    }

    /**
     * Child 0 of the overlay box is skipped, so row n is child 1 + n; row 5 is the stop entry.
     */
    private void pick(int row) {
        game.chooseRadial(true, "RADIO");
        ViewGroup box = (ViewGroup) game.hud.radioMenuOverlay.getChildAt(0);
        box.getChildAt(1 + row).performClick();
    }

    /** Runs the main looper and its clock until the condition holds (the stream threads post there). */
    private static boolean until(BooleanSupplier condition) throws InterruptedException {
        // The default of 300 steps gives 6000 ms of looper clock and about 3 s of real sleep.
        return until(condition, 300);
    }

    private static boolean until(BooleanSupplier condition, int steps) throws InterruptedException {
        // Stops early once the condition holds; the sleep lets the stream thread run between clock
        // advances.
        for (int i = 0; i < steps && !condition.getAsBoolean(); i++) {
            HudGame.advance(20);
            Thread.sleep(10);
        }
        // A final idle runs anything posted during the last sleep before the condition is read
        // again.
        HudGame.idle();
        return condition.getAsBoolean();
    }

    /** The station plays and its start has been reported (radioLoading is the loading flag). */
    private boolean playing(int station) {
        MediaPlayer p = game.hud.radioPlayer;
        // Requires a playing player, the loading flag cleared, and a data source equal to that
        // station's URL, so a start of the wrong station does not count.
        return p != null && p.isPlaying() && !game.hud.radioLoading
                && shadowOf(p).getDataSource().equals(DataSource.toDataSource(Hud.streamUrls[station]));
    }

    private SharedPreferences prefs() {
        return game.samp.getSharedPreferences("CalbeTiaRadio", Context.MODE_PRIVATE);
    }

    // ---- Jobs ----

    @Test
    public void aStationPlaysOnlyInAVehicle() throws Exception {
        // Outside a vehicle a pick creates no player, shows no loading toast and saves no last
        // URL; the wait is capped at 20 steps.
        pick(1);
        assertFalse(until(() -> game.hud.radioPlayer != null, 20));
        assertFalse(ShadowToast.showedToast("Loading radio..."));
        assertNull(prefs().getString("last_url", null));

        // With the flag set, the same pick plays the station, toasts and stores its URL under
        // last_url.
        game.hud.playerInVehicle = true;
        pick(1);
        assertTrue(until(() -> playing(1)));
        assertEquals("Radio playing", ShadowToast.getTextOfLatestToast());
        assertEquals(Hud.streamUrls[1], prefs().getString("last_url", null));
    }

    @Test
    public void aFailingStreamFailsOverToTheNextStation() throws Exception {
        // Station 0 errors, so playback moves on to station 1 and records one attempt.
        failing(0);
        game.hud.playerInVehicle = true;
        pick(0);
        assertTrue(until(() -> playing(1)));
        assertTrue(ShadowToast.showedToast("Trying " + Hud.stationNames[1] + "..."));
        assertEquals(1, game.hud.stationIndex);
        assertEquals(1, game.hud.playbackAttempts);
    }

    @Test
    public void stopMusicStopsTheRadio() throws Exception {
        game.hud.playerInVehicle = true;
        pick(0);
        assertTrue(until(() -> playing(0)));
        // Kept so the test can check that this player is released after radioPlayer is cleared.
        MediaPlayer player = game.hud.radioPlayer;
        HudGame.calls();

        // The stop row stops the audio stream before sending /stopmusic, drops the player and
        // saves enabled as false.
        pick(5);
        String calls = HudGame.calls();
        assertTrue(calls, calls.contains("Hud.stopAudioStream()\nHud.sendGameCommand(/stopmusic)"));
        assertNull(game.hud.radioPlayer);
        // Waits until the old player reaches the END state, meaning it has been released.
        assertTrue(until(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.END));
        assertEquals("Radio stopped", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("enabled", true));
    }

    // ---- Rules and branches ----

    @Test
    public void failoverGivesUpAfterFourAttempts() throws Exception {
        // With every station failing, failover stops at four attempts, leaving no player and
        // loading cleared.
        for (int i = 0; i < Hud.streamUrls.length; i++) failing(i);
        game.hud.playerInVehicle = true;
        pick(0);
        assertTrue(until(() -> ShadowToast.showedToast("Radio stream failed, try another")));
        assertEquals(4, game.hud.playbackAttempts);
        assertNull(game.hud.radioPlayer);
        assertFalse(game.hud.radioLoading);
    }

    @Test
    public void anUnreachableStreamSaysItCouldNotStart() throws Exception {
        // Setting the data source for station 2 throws an IOException, so the player never starts.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Hud.streamUrls[2]), new IOException("unreachable"));
        game.hud.playerInVehicle = true;
        pick(2);
        assertTrue(until(() -> ShadowToast.showedToast("Could not start radio")));
        assertNull(game.hud.radioPlayer);
        assertFalse(game.hud.radioLoading);
    }

    @Test
    public void theEngineStartResumesTheRadioAndStoppingItStopsThePlayerOnly() throws Exception {
        game.hud.playerInVehicle = true;
        // Starting the engine while in a vehicle resumes station 0 without any pick.
        game.startEngine();
        assertTrue(until(() -> playing(0)));
        MediaPlayer player = game.hud.radioPlayer;

        // Clicking the engine icon drops and releases the radio player but does not send
        // /stopmusic.
        game.samp.findViewById(R.id.engine_icon).performClick();
        assertNull(game.hud.radioPlayer);
        assertTrue(until(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.END));
        assertFalse(HudGame.calls().contains("/stopmusic"));
    }
}
