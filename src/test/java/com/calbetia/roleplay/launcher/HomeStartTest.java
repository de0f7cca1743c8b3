/*
 * Drives the launcher's main activity in Robolectric against a stub backend to check what tapping
 * START does. With the game files present it fetches join access and launches the SAMP activity
 * with the server host, port and password. With the files missing it opens the update activity in
 * game-data mode instead. A long press, or a cancel sent back from the game, resets the button.
 * setUp clears static state that would otherwise carry over between tests in one JVM, and start()
 * must run before any click because it waits for Home's prefetched join access.
 */
package com.calbetia.roleplay.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.game.JoinCredentials;
import app.game.GameJoinUtils;
import app.game.LiveStreamStatus;
import app.game.GameIntegrity;
import app.game.PackageReadyStore;

import backend.StubStore;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.game.SAMP;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import testutil.Storage;
import testutil.SignIn;
import testutil.Wait;

/** START on Home: join access from the backend, the game activity, the download offer, cancel. */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    /**
     * The application context, fetched again in every setUp.
     */
    private Application app;

    @BeforeClass
    public static void backend() throws Exception {
        // ensureStarted runs once per class, and StubStore.reset in setUp resets the backend's
        // data between tests.
        backend.StubBackend.ensureStarted();
    }

    @Before
    public void setUp() {
        StubStore.reset();
        app = RuntimeEnvironment.getApplication();
        // Adds an emulated external storage directory and allows all-files access, so the game
        // files can be written and found there.
        ShadowEnvironment.addExternalDir("emulated");
        Storage.allFiles(AppOpsManager.MODE_ALLOWED);
        // These are static flags and stores, so each test resets them and starts from a known
        // state whichever test ran before.
        PackageReadyStore.clearAll();
        GameIntegrity.verifying = false;
        LiveStreamStatus.reset();
        SignIn.ali("seed-ali-token");
        // With the choreographer paused, frames run only as the looper clock moves, at 16 ms each,
        // so idling advances frames in a fixed way.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Test
    public void startWithGameFilesFetchesJoinAccessAndStartsSamp() throws IOException {
        installGameFiles();
        MainActivity main = start();
        main.findViewById(R.id.btnStart).performClick();

        // A one-slot array lets the lambda hand out the matching intent while the variable stays
        // effectively final.
        Intent[] samp = new Intent[1];
        // The condition keeps calling started(), which drains intents as it scans, until SAMP
        // appears or 15 seconds of stepping pass.
        assertTrue(Wait.stepping(() -> (samp[0] = started(SAMP.class)) != null, 15_000));
        List<Map<String, Object>> joins = StubStore.list("joins");
        // Exactly one join is on the backend, so START did not create a second one.
        assertEquals(1, joins.size());
        assertEquals("sampleserver.example", samp[0].getStringExtra("server_host"));
        // The port is read through getExtras().get and String.valueOf, so the check holds whether
        // it was put as a number or as a string.
        assertEquals("7777", String.valueOf(samp[0].getExtras().get("server_port")));
        // The password handed to the game is the one the backend stored for this join.
        assertEquals(joins.get(0).get("password"), samp[0].getStringExtra("server_password"));
    }

    @Test
    public void startWithGameFilesMissingOffersTheDownload() {
        deleteGameFiles();
        MainActivity main = start();
        main.findViewById(R.id.btnStart).performClick();

        Intent[] update = new Intent[1];
        assertTrue(Wait.stepping(() -> (update[0] = started(UpdateActivity.class)) != null, 5_000));
        assertEquals("GameDataUpdate", update[0].getStringExtra("mode"));
        // started() scans only what is left in the queue after the update intent, so a SAMP start
        // queued after it would still be caught.
        assertNull(started(SAMP.class));
    }

    @Test
    public void longPressCancelsAJoin() throws IOException {
        installGameFiles();
        MainActivity main = start();
        main.findViewById(R.id.btnStart).performClick();
        // The click alone marks the stream active, before any answer from the backend.
        assertTrue(LiveStreamStatus.active);

        // performLongClick returns true only when a long-click listener consumed the press.
        assertTrue(main.findViewById(R.id.btnStart).performLongClick());
        assertFalse(LiveStreamStatus.active);
        assertEquals("START", ((TextView) main.findViewById(R.id.txtStartLabel)).getText().toString());
        // The answer that may still come in starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // The condition is never true, so this only steps for 2 seconds and its result is ignored,
        // letting a late join answer run before the final check.
        Wait.stepping(() -> false, 2_000);
        assertNull(started(SAMP.class));
    }

    // ------------------------------------------------------------------ branches

    @Test
    public void joinCancelledFromTheGameResetsStart() throws IOException {
        installGameFiles();
        MainActivity main = start();
        TextView label = main.findViewById(R.id.txtStartLabel);
        main.findViewById(R.id.btnStart).performClick();
        assertTrue(Wait.stepping(() -> started(SAMP.class) != null, 15_000));
        // Once the game is launched, the label no longer reads START.
        assertNotEquals("START", label.getText().toString());

        // What the game screen sends back when the player leaves the join.
        main.onNewIntent(new Intent(app, MainActivity.class).putExtra("join_cancelled", true));
        // Handling the extra must clear the active flag and restore the label.
        assertFalse(LiveStreamStatus.active);
        assertEquals("START", label.getText().toString());
    }

    // ------------------------------------------------------------------ helpers

    private MainActivity start() {
        // As the splash hands on after a finished download: the file scan is skipped.
        Intent intent = new Intent(app, MainActivity.class).putExtra("from_game_download", true);
        // setup() runs create, start and resume, and idling 3 seconds then lets posted work and
        // frames run.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // btnStart is looked up repeatedly until Home has inflated its view.
        assertTrue(Wait.stepping(() -> main.findViewById(R.id.btnStart) != null, 10_000));
        // Home's prefetch of join access has landed, so START takes the kept one.
        assertTrue(Wait.stepping(() -> JoinCredentials.remainingSeconds(app) > 45L, 10_000));
        return main;
    }

    /**
     * Drains the started-activity queue until an intent whose component class is the wanted
     * activity; skipped intents are lost, and null means the queue ran out.
     */
    private Intent started(Class<?> activity) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // Intents with no component set are skipped.
            if (next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    private static void installGameFiles() throws IOException {
        // Writes 64 zero bytes for each name the launcher expects, in the directory it checks;
        // mkdirs covers names that contain subfolders.
        File dir = GameJoinUtils.getCalbeTiaDir();
        for (String name : GameJoinUtils.gameFileNames) {
            File f = new File(dir, name);
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[64]);
            }
        }
    }

    /**
     * Results of delete() are ignored, so files that are already absent cause no failure.
     */
    private static void deleteGameFiles() {
        for (String name : GameJoinUtils.gameFileNames) {
            new File(GameJoinUtils.getCalbeTiaDir(), name).delete();
        }
    }
}
