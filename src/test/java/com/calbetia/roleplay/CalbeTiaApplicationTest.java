/*
 * Restarts the Application inside a Robolectric test and checks what its onCreate sets up: the
 * pending-file applier, the ban and forced-crash watchers, the request hub's poll, the default
 * uncaught exception handler, a notification channel and the push token sent to the stub backend.
 * It also holds the process helpers the other tests share. startProcess clears the static
 * singletons and runs onCreate again, forgetProcess only clears them, and until polls a condition
 * while running the main looper.
 */
package com.calbetia.roleplay;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.calbetia.roleplay.launcher.ModeSelectActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import app.game.BanSyncWatcher;
import app.game.CrashHandler;
import app.game.ForceCrashWatcher;
import app.game.GameJoinUtils;
import app.game.ModPendingApplier;
import app.game.RequestHub;
import backend.StubStore;

import testutil.SignIn;

/** Process start: the watchers, and the push token reaching the backend. */
@RunWith(RobolectricTestRunner.class)
public class CalbeTiaApplicationTest {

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
        forgetProcess();
    }

    /**
     * The next process: the singletons the last one kept are gone, and the Application starts again
     * (Robolectric keeps static fields from one test to the next, where a device starts afresh).
     */
    public static CalbeTiaApplication startProcess() {
        // The singletons are cleared first, so onCreate builds new ones instead of finding the
        // last test's instances and reusing them.
        forgetProcess();
        CalbeTiaApplication app = (CalbeTiaApplication) RuntimeEnvironment.getApplication();
        // onCreate runs a second time on the Application object Robolectric already created. Only
        // the cleared singletons make this behave like a new process.
        app.onCreate();
        return app;
    }

    /**
     * testutil.Wait.stepping with frames running: while frames are paused, the layout pass a screen asks
     * for leaves a barrier at the head of the main queue that holds back every later answer.
     */
    public static boolean until(BooleanSupplier condition, long millis) throws InterruptedException {
        // Frames are set running whatever an earlier caller set, because the paused state is
        // static and a paused choreographer would leave the layout barrier in place.
        ShadowChoreographer.setPaused(false);
        long deadline = System.currentTimeMillis() + millis;
        // Each turn advances the looper by 20 ms of its own time and sleeps 10 ms of real time so
        // background threads can answer. The deadline is measured on the wall clock, so with
        // 30_000 there are at most about 3,000 turns.
        while (!condition.getAsBoolean()) {
            // The condition is checked before the deadline, so a condition that already holds
            // returns true even with millis 0.
            if (System.currentTimeMillis() > deadline) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        return true;
    }

    public static void forgetProcess() {
        // Only these four statics are reset. Any other static state carries over from one test to
        // the next.
        BanSyncWatcher.instance = null;
        ForceCrashWatcher.instance = null;
        RequestHub.instance = null;
        ModPendingApplier.instance = null;
    }

    @Test
    public void startRunsEveryWatcher() throws Exception {
        // A three-byte pending file is placed under data in the game directory, and the applier is
        // expected to move it onto gta.dat.
        File pending = new File(GameJoinUtils.getCalbeTiaDir(), "data/gta.dat.bgpending");
        pending.getParentFile().mkdirs();
        Files.write(pending.toPath(), new byte[] {1, 2, 3});

        CalbeTiaApplication app = startProcess();
        Activity screen = Robolectric.buildActivity(ModeSelectActivity.class).setup().get();

        // The pending-file applier puts a finished background file in place once a launcher screen is up.
        File target = new File(GameJoinUtils.getCalbeTiaDir(), "data/gta.dat");
        assertTrue(until(() -> target.isFile() && !pending.exists(), 30_000));
        // The ban and forced-crash watchers follow the screen in front; the hub's poll is posted.
        assertSame(screen, BanSyncWatcher.instance.currentActivity);
        assertSame(screen, ForceCrashWatcher.instance.activity);
        assertTrue(ForceCrashWatcher.instance.started && RequestHub.instance.started);
        // The default handler being a CrashHandler shows that onCreate installed it.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("calbetia_news"));
    }

    @Test
    public void pushTokenReachesTheBackend() throws Exception {
        CalbeTiaApplication app = startProcess();

        // The token to look for is read from the preferences the Firebase messaging library keeps.
        String token = app.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE)
                .getString("token", null);
        assertTrue(until(() -> sentToken(token) != null, 30_000));
        Map<String, Object> sent = sentToken(token);
        assertEquals("android", sent.get("platform"));
        assertFalse(String.valueOf(sent.get("device")).isEmpty());
        // With no one signed in, the username is sent as an empty string, not left out.
        assertEquals("", sent.get("username"));
    }

    @Test
    public void pushTokenOfASignedInPlayerNamesTheAccount() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The account is signed in before the start, so the token sent at start should carry its
        // username.
        SignIn.as("Sara_Ahmed", "sara@example.com", "tok-push-sara", 2);

        startProcess();

        String token = app.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE)
                .getString("token", null);
        // sentToken returns the first entry with this token, so the wait holds until that entry
        // carries the signed-in username.
        assertTrue(until(() -> sentToken(token) != null
                && "Sara_Ahmed".equals(sentToken(token).get("username")), 30_000));
    }

    private static Map<String, Object> sentToken(String token) {
        // The push token list is read while holding the store's monitor, so it is not read while
        // other code synchronized on the same object is adding to it.
        synchronized (StubStore.get()) {
            for (Map<String, Object> sent : StubStore.pushTokens()) {
                // A null token matches no entry whose token is set, so the method returns null and
                // the caller's wait times out.
                if (sent.get("token").equals(token)) return sent;
            }
            return null;
        }
    }
}
