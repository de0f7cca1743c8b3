/*
 * Checks the player profile screen against the stub backend. It shows the name at once and fills
 * in the stats fetched for the session token. It stores those stats with the level, so a reopened
 * screen shows them without waiting. It keeps the stored stats when the backend rejects the token,
 * starts no new request threads when opened again, and opens the photo screen from its button.
 * Each test writes the local session itself, since setUp only resets the backend and calls
 * SignIn.addSession for the "test-ali" token.
 */
package com.calbetia.roleplay.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import backend.StubBackend;
import backend.StubStore;

import com.calbetia.roleplay.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Dispatchers;
import testutil.Wait;
import testutil.SignIn;

/** PlayerProfileActivity: the stats the backend holds for the signed-in player. */
@RunWith(RobolectricTestRunner.class)
public class ProfileStatsTest {

    @BeforeClass
    public static void backend() throws Exception {
        StubBackend.ensureStarted();
    }

    @Before
    public void signIn() {
        StubStore.reset();
        SignIn.addSession("test-ali", 1, false);
    }



    @Test
    public void profileShowsTheStatsTheBackendHolds() throws Exception {
        new UserSession(RuntimeEnvironment.getApplication())
                .createSession("Ali_Karwan", "ali@example.com", "None", "None", "test-ali", true);
        PlayerProfileActivity profile = Robolectric.buildActivity(PlayerProfileActivity.class).setup().get();
        // The name comes from the local session and is there right after setup, before any answer
        // arrives.
        assertEquals("Ali_Karwan", profile.nameView.getText().toString());

        // The bank value marks the answer as applied, so the other fields are read after it; this
        // screen uses no thousands separator.
        assertTrue(Wait.stepping(() -> "$250000".contentEquals(profile.bankView.getText())));
        assertEquals("12h 40m", profile.playedView.getText().toString());
        assertEquals("31", profile.killsView.getText().toString());
        assertEquals("12", profile.deathsView.getText().toString());
        // Kills over deaths to two decimals: 31 / 12 = 2.583, shown as "2.58".
        assertEquals("2.58", profile.kdView.getText().toString());
        assertEquals("$15000", profile.cashView.getText().toString());
        UserSession session = new UserSession(profile);
        // The answer is also written into the session, level included.
        assertEquals(31, session.getKills());
        assertEquals(7, session.getLevel());

        // The stored stats, level included, are what the screen shows when it is opened again.
        PlayerProfileActivity again = Robolectric.buildActivity(PlayerProfileActivity.class).create().get();
        assertEquals("LV 7", again.levelView.getText().toString());
        assertEquals("12h 40m", again.playedView.getText().toString());
    }

    @Test
    public void reopeningTheProfileStartsNoNewRequestThreads() {
        new UserSession(RuntimeEnvironment.getApplication())
                .createSession("Ali_Karwan", "ali@example.com", "None", "None", "test-ali", true);
        Robolectric.buildActivity(PlayerProfileActivity.class).setup();
        // The count of request threads is taken after the first screen, so its threads form the
        // baseline.
        long threads = Dispatchers.volley();
        // A second screen, paused and resumed, must leave the count where it was.
        Robolectric.buildActivity(PlayerProfileActivity.class).setup().pause().resume();
        assertEquals(threads, Dispatchers.volley());
    }

    @Test
    public void rejectedSessionKeepsTheStoredStats() throws Exception {
        UserSession stored = new UserSession(RuntimeEnvironment.getApplication());
        stored.createSession("Ali_Karwan", "ali@example.com", "None", "None", "unknown-token", true);
        // Minutes overflow into hours: 1 hour and 75 minutes show as "2h 15m", and with 0 deaths
        // the ratio shows the kills as "3.00".
        stored.setStats(1, 75, 3, 0, 900, 10);
        PlayerProfileActivity profile = Robolectric.buildActivity(PlayerProfileActivity.class).setup().get();
        // The backend answers 401; nothing on the screen changes.
        Wait.stepping(() -> false, 3000);

        assertEquals("2h 15m", profile.playedView.getText().toString());
        assertEquals("3.00", profile.kdView.getText().toString());
        assertEquals("$900", profile.cashView.getText().toString());
        assertEquals("LV 1", profile.levelView.getText().toString());
    }

    @Test
    public void changePhotoOpensTheProfilePhotoScreen() {
        new UserSession(RuntimeEnvironment.getApplication())
                .createSession("Ali_Karwan", "ali@example.com", "None", "None", "test-ali", true);
        PlayerProfileActivity profile = Robolectric.buildActivity(PlayerProfileActivity.class).setup().get();
        profile.findViewById(R.id.btnChangePhoto).performClick();

        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(ProfilePhotoActivity.class.getName(), next.getComponent().getClassName());
        // The profile starts the photo screen without "from_settings", so that screen takes the
        // path used when the extra is absent.
        assertTrue(!next.getBooleanExtra("from_settings", false));
    }
}
