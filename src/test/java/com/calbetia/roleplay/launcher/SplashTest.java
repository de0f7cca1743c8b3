/*
 * Exercises SplashActivity's start gate under Robolectric: the all-files-access dialog, the
 * offline dialog with Retry and Exit, and routing to MainActivity or AuthActivity by the saved
 * session. It also covers the binding to UpdateService and the ban notice held by BanSyncWatcher.
 * Each test sets storage access with allowAllFiles or storageNotGranted before building the
 * activity, because the gate reads it at start. route() advances the main looper clock and pops
 * the next started activity, which is how every routing assertion reads its result. Static state
 * in BanSyncWatcher, PackageReadyStore and GameIntegrity outlives a single test, so setUp resets
 * it first.
 */
package com.calbetia.roleplay.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.game.BanSyncWatcher;
import app.game.GameJoinUtils;
import app.game.GameIntegrity;
import app.game.PackageReadyStore;

import backend.StubStore;

import com.calbetia.roleplay.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import testutil.Storage;
import testutil.SignIn;
import testutil.Wait;

/** The splash gate: storage permission, connection dialog, routing by the saved session, bans. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Set in setUp; used for shadow queries of started activities, bound service connections and
     * system services.
     */
    private Application app;

    @BeforeClass
    public static void backend() throws Exception {
        backend.StubBackend.ensureStarted();
    }

    @Before
    public void setUp() {
        // Stored data is reset before anything reads it, so sessions and bans from one test never
        // reach the next.
        StubStore.reset();
        app = RuntimeEnvironment.getApplication();
        // The device's primary shared storage (Android 11+ asks it for all files access).
        ShadowEnvironment.addExternalDir("emulated");
        // The watcher lives for the process; a ban seen by an earlier test must not carry over.
        if (BanSyncWatcher.instance != null) {
            BanSyncWatcher.instance.banned = false;
        }
        // Ready markers and the verifying flag are static, and would otherwise carry values from
        // an earlier test into this one.
        PackageReadyStore.clearAll();
        GameIntegrity.verifying = false;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void storageDialogShowsAndSplashGoesOnOnceGranted() {
        // The dialog shows during setup, and the splash has not bound to UpdateService while
        // access is undecided.
        storageNotGranted();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(app).getBoundServiceConnections().contains(splash.updateServiceConnection));

        // Android 11+: "Allow" opens the system's all files access screen for this app.
        dialog.findViewById(R.id.btnAllow).performClick();
        // getNextStartedActivity removes the intent from the queue, so the settings screen is
        // consumed here and route() later sees the screen that follows.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // Pause, grant, resume mirrors leaving for the system settings and coming back; the test
        // relies on resume reading access again, since the grant lands between the two calls.
        controller.pause();
        allowAllFiles();
        controller.resume();

        assertFalse(dialog.isShowing());
        // Only after the grant does the splash bind to UpdateService and go on to AuthActivity, as
        // no session is stored.
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(splash.updateServiceConnection));
        assertEquals(AuthActivity.class.getName(), route().getComponent().getClassName());
    }

    @Test
    public void unreachableBackendOffersRetryAndExit() {
        allowAllFiles();
        // ProxySelector's default is process-wide, so it is saved here and restored in finally,
        // letting later tests connect normally even when an assertion fails.
        ProxySelector saved = ProxySelector.getDefault();
        offline(saved);
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            assertFalse(shadowOf(app).getBoundServiceConnections().contains(splash.updateServiceConnection));

            // Retry while still offline: the dialog comes back.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // idle runs the work the click posted, so the next connection attempt has failed and
            // its dialog exists before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
            // A new dialog instance must show, not the first one redisplayed, and the service is
            // still not bound.
            assertTrue(again != dialog && again.isShowing());
            assertFalse(shadowOf(app).getBoundServiceConnections().contains(splash.updateServiceConnection));

            again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Exit finishes the splash instead of routing anywhere.
            assertTrue(splash.isFinishing());
        } finally {
            ProxySelector.setDefault(saved);
        }
    }

    @Test
    public void validSavedSessionOpensMain() {
        allowAllFiles();
        // The seeded token is accepted by the backend, so routing goes to MainActivity.
        SignIn.as("Player", "", "seed-ali-token", 1);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = route();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The default passed is true, so reading false proves the splash put
        // auto_join_server=false explicitly.
        assertFalse(next.getBooleanExtra("auto_join_server", true));
    }

    @Test
    public void withoutSavedSessionOpensAuth() {
        allowAllFiles();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = route();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        // Here the default is false, so true proves the splash handed rules_ready=true to
        // AuthActivity.
        assertTrue(next.getBooleanExtra("rules_ready", false));
    }

    @Test
    public void updateServiceAnswerOpensTheGateBeforeTheFallback() {
        allowAllFiles();
        // The real UpdateService is created and its binder registered for the component, so the
        // splash's bindService connects to it inside the test.
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class),
                service.get().onBind(new Intent(app, UpdateService.class)));
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // uptimeMillis follows the looper clock. After the 3 s idle, an elapsed time under
            // 6000 ms shows the gate opened on the service's answer, not through the later
            // fallback.
            long start = SystemClock.uptimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // The service says it is ready, the app update check runs, and the online check starts.
            assertTrue(Wait.stepping(() -> splash.forceLaunch, 10_000));
            assertTrue(SystemClock.uptimeMillis() - start < 6000);
            // A non-null uiMessenger shows the service has been handed a messenger during the
            // exchange.
            assertTrue(service.get().uiMessenger != null);
            assertEquals(AuthActivity.class.getName(), route().getComponent().getClassName());
        } finally {
            // Destroyed in finally so the service never outlives the test when an assertion fails.
            service.destroy();
        }
    }

    // ------------------------------------------------------------------ branches

    @Test
    public void backFromSettingsWithoutAccessKeepsTheDialog() {
        storageNotGranted();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnAllow).performClick();
        // No grant happens between pause and resume, so access stays at MODE_DEFAULT. The dialog
        // stays up, nothing is bound and entryStarted stays false.
        controller.pause().resume();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(app).getBoundServiceConnections().contains(splash.updateServiceConnection));
        assertFalse(splash.entryStarted);
    }

    @Test
    public void backendBackAfterRetryGoesOn() {
        allowAllFiles();
        ProxySelector saved = ProxySelector.getDefault();
        offline(saved);
        AlertDialog dialog;
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        } finally {
            ProxySelector.setDefault(saved);
        }
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(AuthActivity.class.getName(), route().getComponent().getClassName());
    }

    @Test
    public void rejectedSavedSessionOpensAuth() {
        allowAllFiles();
        // The stored session carries a token the backend does not know, so the session check fails
        // and routing falls back to AuthActivity.
        new UserSession(app).createSession("Ali_Karwan", "ali@example.com", "None", "None", "stale-token", true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(AuthActivity.class.getName(), route().getComponent().getClassName());
    }

    @Test
    public void bannedDeviceGetsTheBanNoticeAndGoesNowhere() {
        allowAllFiles();
        // Records a ban against this device with the given reason before the splash starts.
        SignIn.banThisDevice("This phone is banned by admin");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Six seconds covers the splash's 3 s and 6 s steps; the watcher is then polled until it
        // reports the ban.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(Wait.stepping(() -> BanSyncWatcher.isBanned(), 10_000));
        assertBanNotice("This phone is banned by admin");
        // No next activity and no finish: the notice holds the user on the splash.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void bannedAccountSessionGetsTheBanNotice() {
        allowAllFiles();
        // This seeded token belongs to a banned account, so the notice carries that account's
        // reason instead of a device reason.
        SignIn.as("Player", "", "seed-banned-token", 3);
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(Wait.stepping(() -> BanSyncWatcher.isBanned(), 10_000));
        assertBanNotice("Banned by admin: cheating");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void banExtraShowsTheReason() {
        allowAllFiles();
        Intent intent = new Intent(app, SplashActivity.class)
                .putExtra("show_ban", true).putExtra("ban_reason", "Cheating");
        // The show_ban and ban_reason extras alone raise the notice; one idle is enough, with no
        // clock advance.
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertBanNotice("Cheating");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void afterGameDownloadTheFileGateIsSkippedAndTheFlagHandedOn() {
        allowAllFiles();
        SignIn.as("Player", "", "seed-ali-token", 1);
        // The player accepted Remote Config's rules before.
        app.getSharedPreferences("CalbeTiaRules", Context.MODE_PRIVATE).edit().putInt("accepted_version",
                Integer.parseInt(FirebaseRemoteConfig.getInstance().getString("rules_version"))).commit();
        Intent intent = new Intent(app, SplashActivity.class).putExtra("from_game_download", true);
        // from_game_download makes the splash skip the service gate and start the online check at
        // once, which forceLaunch shows right after setup.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // The service gate is skipped: the online check starts at once.
        assertFalse(shadowOf(app).getBoundServiceConnections().contains(splash.updateServiceConnection));
        assertTrue(splash.forceLaunch);
        Intent next = route();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The flag is handed on to MainActivity unchanged.
        assertTrue(next.getBooleanExtra("from_game_download", false));
    }

    @Test
    public void gameFilesDriftWithTheCoreInPlaceStillLetsTheUserIn() throws Exception {
        allowAllFiles();
        File dir = GameJoinUtils.getCalbeTiaDir();
        // Four core files are written as zero bytes of the listed sizes, each size parsed from its
        // string. SAMP/main.scm is left out, so the set on disk differs from a full install.
        String[][] core = {{"gta_sa.set", "2048"}, {"data/gta.dat", "4096"}, {"anim/anim.img", "32768"},
                {"texdb/gta3.img", "65536"}};
        for (String[] f : core) {
            File file = new File(dir, f[0]);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[Integer.parseInt(f[1])]);
            }
        }
        // SAMP/main.scm is missing.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(AuthActivity.class.getName(), route().getComponent().getClassName());
        // getShownDialogs keeps dismissed dialogs too, so each one must be checked as no longer
        // showing.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
    }

    // ------------------------------------------------------------------ helpers

    /** All files access on, as the user grants it in the system settings. */
    private void allowAllFiles() {
        Storage.allFiles(AppOpsManager.MODE_ALLOWED);
    }

    /** A first start: all files access not decided yet, and no storage permission. */
    private void storageNotGranted() {
        Storage.allFiles(AppOpsManager.MODE_DEFAULT);
    }

    /** No active network, and every connection ends at a closed port. */
    private void offline(ProxySelector saved) {
        // With no active default network the connectivity check fails, and every HTTP connection
        // is sent through a proxy at a closed loopback port, so requests fail as well.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // The same unreachable proxy is returned for every URI, whatever its scheme or
                // host.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            // Failures are only expected here, so there is nothing to record.
            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    /**
     * Reads the dialog kept on the BanSyncWatcher singleton, checks it is showing and compares its
     * android.R.id.message text exactly with the reason. Callers first wait for isBanned, so the
     * singleton is expected to exist.
     */
    private static void assertBanNotice(String reason) {
        Dialog dialog = BanSyncWatcher.instance.dialog;
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(reason, message.getText().toString());
    }

    /** Runs the 3 s and 6 s steps, then waits for the screen the splash opens. */
    private Intent route() {
        // Six seconds of looper time runs both timed steps in one go before polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled. getNextStartedActivity
        // removes it from the queue, so calling again would return the next one or null.
        assertTrue(Wait.stepping(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10_000));
        return next[0];
    }
}
