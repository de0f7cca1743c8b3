/*
 * Drives the ban watcher through a stub backend. Each test sets what the backend will answer,
 * starts a fresh process, resumes a launcher screen, then polls the main looper until either the
 * watcher's check has settled or an alert dialog owned by that screen appears. The stub backend is
 * started once for the class, and its store is cleared before every test. The process singletons
 * are dropped afterwards, so the next test's watcher begins with no state.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.calbetia.roleplay.CalbeTiaApplicationTest;
import com.calbetia.roleplay.launcher.ModeSelectActivity;
import com.calbetia.roleplay.launcher.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.StubStore;

import testutil.SignIn;

/** Ban sync: what the backend answers about this device or account decides the ban dialog. */
@RunWith(RobolectricTestRunner.class)
public class BanSyncWatcherTest {

    @BeforeClass
    public static void backend() throws Exception {
        backend.StubBackend.ensureStarted();
    }

    @Before
    public void resetBackend() {
        StubStore.reset();
    }

    @After
    public void endProcess() {
        CalbeTiaApplicationTest.forgetProcess();
    }

    @Test
    public void bannedDeviceGetsTheBanDialogOnTheNextScreen() throws Exception {
        // The ban is registered before the process starts, so the very first check the new watcher
        // makes already sees it.
        SignIn.banThisDevice("This phone is banned by admin");
        CalbeTiaApplicationTest.startProcess();

        Activity screen = Robolectric.buildActivity(ModeSelectActivity.class).setup().get();

        // Polls for up to 30 s, idling the main looper between checks, so the backend's answer can
        // be posted to the screen and turned into a dialog.
        assertTrue(CalbeTiaApplicationTest.until(() -> banDialogOn(screen) != null, 30_000));
        assertEquals("This phone is banned by admin", shadowOf(banDialogOn(screen)).getMessage());
        // A second screen built in the same process must get the dialog too, which shows that the
        // ban outlives the screen that first displayed it.
        Activity next = Robolectric.buildActivity(ModeSelectActivity.class).setup().get();
        assertTrue(CalbeTiaApplicationTest.until(() -> banDialogOn(next) != null, 30_000));
    }

    @Test
    public void onlyABanAnswerAboutTheAccountShowsTheDialog() throws Exception {
        // A session the backend no longer knows, and one taken over on another phone, are no ban.
        SignIn.addSession("tok-taken-over", 1, true);
        // Both tokens go through the same steps, but only the taken-over one was added to the
        // store, so the other is unknown to the backend.
        for (String token : new String[] {"tok-unknown", "tok-taken-over"}) {
            Activity screen = screenSignedInWith(token);
            BanSyncWatcher watcher = BanSyncWatcher.instance;
            // Waiting until lastCheckAt is set and checkRunning is clear means at least one check
            // has finished. Only then does a missing dialog count as an answer rather than a check
            // still in flight.
            assertTrue(CalbeTiaApplicationTest.until(() -> watcher.lastCheckAt > 0 && !watcher.checkRunning, 30_000));
            assertNull(banDialogOn(screen));
            assertFalse(BanSyncWatcher.isBanned());
        }

        SignIn.addSession("tok-banned", 3, false);
        Activity screen = screenSignedInWith("tok-banned");
        assertTrue(CalbeTiaApplicationTest.until(() -> banDialogOn(screen) != null, 30_000));
        assertEquals("Banned by admin: cheating", shadowOf(banDialogOn(screen)).getMessage());
    }

    /** A new process with this session token stored, and a launcher screen resumed in it. */
    private static Activity screenSignedInWith(String token) {
        // The session is stored before startProcess, so the watcher created by the new process
        // reads this token when it starts.
        new UserSession(RuntimeEnvironment.getApplication())
                .createSession("Player_One", "player@example.com", "None", "None", token, true);
        CalbeTiaApplicationTest.startProcess();
        return Robolectric.buildActivity(ModeSelectActivity.class).setup().get();
    }

    private static AlertDialog banDialogOn(Activity screen) {
        // Only the latest dialog is examined. It counts only if it is an AlertDialog that is still
        // showing and owned by the given screen, so a dialog left on an earlier screen yields
        // null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() && dialog.getOwnerActivity() == screen
                ? (AlertDialog) dialog : null;
    }
}
