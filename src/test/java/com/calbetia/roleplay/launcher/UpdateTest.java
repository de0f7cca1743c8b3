/*
 * Covers app and game-data updates under Robolectric. SettingsFragment is hosted on its own,
 * SplashActivity and MainActivity report damaged game files, and UpdateActivity runs against a
 * real UpdateService. Broadcasts go to ApkInstallReceiver, and PackageReadyStore's size file is
 * checked across a reload. Game files are written under GameJoinUtils.getCalbeTiaDir() and
 * downloads come from StubBackend. assertGameFilesAsServed compares the disk with the manifest
 * fetched over HTTP. connectService must run before UpdateActivity is built, because bindService
 * is answered by the registered binder; tearDown destroys that service. nextScreen pops started
 * activities in the order they were started.
 */
package com.calbetia.roleplay.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.fragments.SettingsFragment;
import app.game.BanSyncWatcher;
import app.game.GameJoinUtils;
import app.game.GameIntegrity;
import app.game.PackageReadyStore;

import backend.StubStore;

import com.calbetia.roleplay.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import testutil.SignIn;
import testutil.Storage;
import testutil.Wait;

/**
 * App and game-data updates through UpdateActivity and the real UpdateService against
 * the backend stand-in: the update dialog and APK download, damaged game files found at start and
 * downloaded again, and the original files reinstalled from Settings.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Used for shadow queries, system services and reading strings.
     */
    private Application app;
    /**
     * Root that write() and the manifest paths resolve against.
     */
    private File gameDir;
    /**
     * Only set once connectService runs; tearDown destroys it, and the null check skips tests that
     * never connected.
     */
    private ServiceController<UpdateService> service;

    @BeforeClass
    public static void backend() throws Exception {
        backend.StubBackend.ensureStarted();
    }

    @Before
    public void setUp() {
        StubStore.reset();
        app = RuntimeEnvironment.getApplication();
        // All-files access is allowed from the start, so the storage gate never blocks these
        // flows.
        ShadowEnvironment.addExternalDir("emulated");
        Storage.allFiles(AppOpsManager.MODE_ALLOWED);
        if (BanSyncWatcher.instance != null) {
            BanSyncWatcher.instance.banned = false;
        }
        PackageReadyStore.clearAll();
        GameIntegrity.verifying = false;
        // gameDownloadActive is static; a value left by another test would carry into this one.
        UpdateService.gameDownloadActive = false;
        gameDir = GameJoinUtils.getCalbeTiaDir();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void newerAppVersionShowsTheUpdateDialogAndDownloadsTheApk() throws Exception {
        // Serving version_code 2 with name "1.1" makes the version row offer an update; with the
        // default config the row only toasts, as sameVersionOnlySaysItIsCurrent shows.
        StubStore.map("clientConfig").put("version_code", 2);
        StubStore.map("clientConfig").put("version_name", "1.1");
        SettingsFragment settings = openSettings();
        settings.requireView().findViewById(R.id.rowAppVersion).performClick();
        assertTrue(Wait.stepping(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnAppUpdateNow) != null, 10_000));
        Dialog offer = ShadowDialog.getLatestDialog();
        // The version name is shown with a "v" prefix, so "1.1" reads "v1.1".
        assertEquals("v1.1", text(offer, R.id.txtAppUpdateVersion));
        offer.findViewById(R.id.btnAppUpdateNow).performClick();
        Intent update = nextScreen();
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        // The app update travels under the "GameUpdate" mode extra.
        assertEquals("GameUpdate", update.getStringExtra("mode"));

        // Install permission is granted before the screen starts, so the downloaded APK goes
        // straight into a PackageInstaller session.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        connectService();
        UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
        // apkFile is set once the download finishes; its bytes are compared with a fresh fetch of
        // the same APK address.
        assertTrue(Wait.stepping(() -> screen.apkFile != null, 20_000));
        assertArrayEquals(fetch("https://updates.example/api/launcher/apk"), Files.readAllBytes(screen.apkFile.toPath()));
        List<PackageInstaller.SessionInfo> sessions = app.getPackageManager().getPackageInstaller().getMySessions();
        // Exactly one installer session belongs to this app.
        assertEquals(1, sessions.size());
    }

    @Test
    public void damagedGameFilesAreReportedAndDownloadedAgain() throws Exception {
        // gta_sa.set gets only 100 bytes and data/gta.dat is never written, so the report lists
        // one wrong size and one missing file.
        write("gta_sa.set", new byte[100]);
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(Wait.stepping(() -> latestDialogWith(R.id.txtTamperFiles) != null, 15_000));
        Dialog report = latestDialogWith(R.id.txtTamperFiles);
        assertTrue(text(report, R.id.txtTamperReason).contains("missing or outdated"));
        String listed = text(report, R.id.txtTamperFiles);
        // Each listed line is the path followed by its reason in parentheses.
        assertTrue(listed, listed.contains("gta_sa.set (size)"));
        assertTrue(listed, listed.contains("data/gta.dat (missing)"));

        report.findViewById(R.id.btnDownloadOriginal).performClick();
        Intent update = nextScreen();
        // The download offered from the report travels under the "GameDataUpdate" mode.
        assertEquals("GameDataUpdate", update.getStringExtra("mode"));
        connectService();
        Robolectric.buildActivity(UpdateActivity.class, update).setup();
        // Thirty seconds allows for downloading every manifest file before MainActivity opens.
        Intent main = nextScreen(30_000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("from_game_download", false));
        assertGameFilesAsServed();
    }

    @Test
    public void playOverDamagedFilesClosesTheCheckBeforeTheReport() throws Exception {
        SignIn.ali("test-ali");
        // Every name in gameFileNames is written with 100 bytes, so the check finds damage and
        // shows the report.
        for (String name : GameJoinUtils.gameFileNames) {
            write(name, new byte[100]);
        }
        // The home screen's lobby character redraws every frame: frames only run as the clock moves.
        ShadowChoreographer.setPaused(true);
        Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("show_file_tamper", true)).setup();
        assertTrue(Wait.stepping(() -> latestDialogWith(R.id.txtTamperFiles) != null, 15_000));
        // The checking-files dialog is found by its string across every dialog shown, including
        // ones already dismissed.
        String checking = app.getString(R.string.entry_checking_files);
        ArrayList<View> found = new ArrayList<>();
        int checks = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            found.clear();
            d.getWindow().getDecorView().findViewsWithText(found, checking, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                checks++;
                assertFalse(d.isShowing());
            }
        }
        // Exactly one checking dialog appeared, and it was closed by the time the report was up.
        assertEquals(1, checks);
    }

    @Test
    public void reinstallFromSettingsDownloadsTheOriginalFiles() throws Exception {
        write("gta_sa.set", new byte[1000]);
        // A file absent from the manifest; purgeExtras must remove it during the reinstall.
        write("mods/extra.asi", "mod".getBytes(StandardCharsets.UTF_8));
        SettingsFragment settings = openSettings();
        settings.requireView().findViewById(R.id.btn_reinstall_cache).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs what the confirm button posted before the next screen is polled.
        shadowOf(Looper.getMainLooper()).idle();
        Intent update = nextScreen();
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        // The reinstall asks for purgeExtras, which sets it apart from a plain game-data update.
        assertTrue(update.getBooleanExtra("purgeExtras", false));

        connectService();
        Robolectric.buildActivity(UpdateActivity.class, update).setup();
        assertEquals(MainActivity.class.getName(), nextScreen(30_000).getComponent().getClassName());
        assertFalse(new File(gameDir, "mods/extra.asi").exists());
        assertGameFilesAsServed();
    }

    // ------------------------------------------------------------------ branches

    @Test
    public void sameVersionOnlySaysItIsCurrent() {
        SettingsFragment settings = openSettings();
        settings.requireView().findViewById(R.id.rowAppVersion).performClick();
        assertTrue(Wait.stepping(() -> ShadowToast.getLatestToast() != null, 10_000));
        // Only a toast appears, and no update dialog is left showing.
        assertEquals("نوێترین وەشان دامەزراوە", ShadowToast.getTextOfLatestToast());
        assertTrue(latestDialogWith(R.id.btnAppUpdateNow) == null);
    }

    @Test
    public void apkWithoutInstallPermissionOpensThatSetting() throws Exception {
        // Without install permission the screen downloads the APK and then opens the
        // unknown-sources setting instead of creating a session.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        connectService();
        Intent update = new Intent(app, UpdateActivity.class).putExtra("mode", "GameUpdate").putExtra("forceApkUpdate", true);
        ActivityController<UpdateActivity> controller = Robolectric.buildActivity(UpdateActivity.class, update).setup();
        Intent settings = nextScreen(20_000);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertTrue(controller.get().apkFile.isFile());
        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        assertTrue(installer.getMySessions().isEmpty());

        // The user allows it and comes back: the downloaded APK goes to the installer.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Pause and resume stand for the return from settings; once permission is granted, resume
        // hands the downloaded file to a single session.
        controller.pause().resume();
        assertEquals(1, installer.getMySessions().size());
    }

    @Test
    public void installerAskingTheUserOpensItsConfirmation() {
        // The receiver must start the confirmation intent carried in EXTRA_INTENT; NEW_TASK is
        // required because it starts an activity from a context outside any activity.
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        app.sendBroadcast(new Intent(app, ApkInstallReceiver.class)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("android.content.pm.action.CONFIRM_INSTALL", started.getAction());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void installerSuccessRestartsTheLauncher() {
        app.sendBroadcast(new Intent(app, ApkInstallReceiver.class)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS));
        shadowOf(Looper.getMainLooper()).idle();
        // The toast comes first; the restart follows after a delay.
        assertEquals("\u0646\u0648\u06ce\u06a9\u0631\u062f\u0646\u06d5\u0648\u06d5 \u062f\u0627\u0645\u06d5\u0632\u0631\u0627 \u2014 \u06a9\u0631\u062f\u0646\u06d5\u0648\u06d5\u2026",
                ShadowToast.getTextOfLatestToast());
        // 600 ms of looper time covers the delay before SplashActivity is started again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TASK replaces the old task, so the launcher restarts from the splash.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void installerFailureShowsItsStatus() {
        app.sendBroadcast(new Intent(app, ApkInstallReceiver.class)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_STORAGE));
        shadowOf(Looper.getMainLooper()).idle();
        // The failing status code is appended in parentheses after the message.
        assertEquals("دامەزراندن سەرکەوتوو نەبوو (" + PackageInstaller.STATUS_FAILURE_STORAGE + ")",
                ShadowToast.getTextOfLatestToast());
        // A failure restarts nothing.
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
    }

    @Test
    public void partialFileIsResumedToTheServedBytes() throws Exception {
        // The first half of the served file is saved as the partial file. The update must resume
        // from it and end with the full served bytes and hash.
        byte[] served = fetch("https://launcher.example/api/launcher/files/anim/anim.img");
        byte[] half = new byte[served.length / 2];
        System.arraycopy(served, 0, half, 0, half.length);
        // What an interrupted download leaves behind.
        write("anim/anim.img.bgpart", half);
        runGameDataUpdate();
        assertEquals(MainActivity.class.getName(), nextScreen(30_000).getComponent().getClassName());
        assertGameFilesAsServed();
    }

    @Test
    public void sizesOnDiskOutliveTheFirstMarkReadyOfANewProcess() throws Exception {
        // 4096 is recorded for anim/anim.img and written to disk. Then the in-memory map is
        // cleared and marked not loaded, as in a new process. markReady must read the saved sizes
        // before writing, or the 4096 would be lost.
        PackageReadyStore.recordSize("anim/anim.img", 4096);
        PackageReadyStore.persistSizes();
        // The next process has read nothing yet.
        PackageReadyStore.sizes.clear();
        PackageReadyStore.loaded = false;
        PackageReadyStore.markReady("2026-12-01T10:00:00Z");
        String saved = new String(Files.readAllBytes(PackageReadyStore.getSizesFile().toPath()), StandardCharsets.UTF_8);
        assertEquals(4096, new JSONObject(saved).optLong("anim/anim.img"));
    }

    @Test
    public void failedDownloadIsReportedAndLeadsBackToTheLauncher() {
        // onlyServe makes the manifest a single entry, and url_files is changed to a path the
        // backend does not serve, so its download fails.
        onlyServe(file("data/gta.dat", 4096));
        StubStore.map("clientConfig").put("url_files", "https://launcher.example/api/launcher/gone");
        runGameDataUpdate();
        assertTrue(Wait.stepping(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 30_000));
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("داگرتن سەرکەوتوو نەبوو", text(error, android.R.id.message));
        // The error dialog's positive button leads back to MainActivity.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void manifestPathLeavingTheGameFolderIsNeverWritten() {
        // The entry "../escape.bin" resolves to the game folder's parent, so the check looks for
        // it there after the update ends in an error dialog.
        onlyServe(file("../escape.bin", 64));
        runGameDataUpdate();
        assertTrue(Wait.stepping(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 30_000));
        assertFalse(new File(gameDir.getParentFile(), "escape.bin").exists());
    }

    // ------------------------------------------------------------------ helpers

    /** The real UpdateService behind every bindService, as the system would connect it. */
    private void connectService() {
        // The service is only created, not bound; the binder from onBind is registered so any
        // bindService to the component reaches it.
        service = Robolectric.buildService(UpdateService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class),
                service.get().onBind(new Intent(app, UpdateService.class)));
    }

    /** The update screen in game-data mode, as the launcher opens it when files are missing. */
    private void runGameDataUpdate() {
        connectService();
        Intent update = new Intent(app, UpdateActivity.class).putExtra("mode", "GameDataUpdate");
        Robolectric.buildActivity(UpdateActivity.class, update).setup();
    }

    /** The Settings screen, hosted as MainActivity hosts it. */
    private SettingsFragment openSettings() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SettingsFragment settings = new SettingsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        return settings;
    }

    /**
     * A manifest entry with the "path" and "size" keys that onlyServe places in StubStore's
     * "files" map.
     */
    private static Map<String, Object> file(String path, int size) {
        Map<String, Object> f = new HashMap<>();
        f.put("path", path);
        f.put("size", size);
        return f;
    }

    private static void onlyServe(Map<String, Object> entry) {
        // A mutable ArrayList copy is stored, not the immutable singleton list.
        List<Object> list = new ArrayList<>(Collections.singletonList(entry));
        StubStore.map("files").put("list", list);
    }

    /**
     * Paths are relative to gameDir; missing parent folders are created and an existing file is
     * overwritten.
     */
    private void write(String relative, byte[] data) throws Exception {
        File f = new File(gameDir, relative);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }

    /** Every file of the served manifest is on disk with the served size and SHA-256. */
    private void assertGameFilesAsServed() throws Exception {
        // The manifest is fetched fresh; each entry must exist under gameDir with the listed size
        // and the SHA-256 given as lowercase hex.
        JSONArray files = new JSONObject(new String(fetch("https://launcher.example/api/launcher/files"),
                StandardCharsets.UTF_8)).getJSONArray("files");
        for (int i = 0; i < files.length(); i++) {
            JSONObject f = files.getJSONObject(i);
            File local = new File(gameDir, f.getString("path"));
            assertTrue(local.getPath(), local.isFile());
            assertEquals(local.getPath(), f.getLong("size"), local.length());
            assertEquals(local.getPath(), f.getString("sha256"), sha256(Files.readAllBytes(local.toPath())));
        }
    }

    private static String sha256(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(data)) {
            // %02x on a byte gives two lowercase hex digits, zero-padded and unsigned, so 0x0a
            // becomes "0a" and -1 becomes "ff".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * A plain GET that reads the whole body; the connection is closed in finally even when reading
     * fails.
     */
    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = conn.getInputStream()) {
            return in.readAllBytes();
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Only the latest dialog is checked: it is returned if it is showing and contains the view,
     * otherwise null, and earlier dialogs are never searched.
     */
    private static Dialog latestDialogWith(int viewId) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(viewId) != null ? d : null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Ten seconds is the default wait for the next screen.
     */
    private Intent nextScreen() {
        return nextScreen(10_000);
    }

    private Intent nextScreen(long millis) {
        Intent[] next = new Intent[1];
        // Each call pops one intent off the started-activities queue, so consecutive calls return
        // consecutive screens.
        assertTrue(Wait.stepping(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, millis));
        assertNotNull(next[0]);
        return next[0];
    }
}
