/*
 * Follows the app's own flow for up to 8 screens. Each screen gets up to 300 steps of 100 ms of
 * looper time to start another activity, and the next activity is taken from the shadow
 * application's queue of started activities. A picture is written only when Robolectric runs in
 * native graphics mode.
 */
package com.calbetia.roleplay;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import testutil.Storage;

/**
 * The start command (README, "Start the program"; run by {@code mvn -B test -Dstart}, not part of the
 * test run): starts the backend and query-port stand-ins, lets Robolectric create the application from
 * the manifest, launches the manifest's launcher activity, and follows the app's own flow: each
 * activity that the app starts is created in turn, printed, and drawn to target/screens/. It taps
 * nothing. Storage and notification permissions are granted up front, as on a device where the user
 * allowed them before (all files access on Android 11 and later).
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        backend.StubBackend.ensureStarted();
        // Views that redraw every frame would keep the looper busy for ever.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
        ShadowEnvironment.addExternalDir("emulated");
        Storage.allFiles(AppOpsManager.MODE_ALLOWED);
        // Without native graphics the run still walks every screen. It only prints why no pictures
        // are written.
        boolean pictures = "NATIVE".equals(System.getProperty("robolectric.graphicsMode"));
        if (!pictures) {
            System.out.println("[start] Robolectric's native graphics are not available on this machine ("
                    + System.getProperty("os.arch") + "): no pictures are written");
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first resolved launcher activity is used. get(0) throws if the manifest declares
        // none.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // setClassName changes the launcher intent in place, so the first activity receives
        // ACTION_MAIN with the launcher category, as it would on a device.
        Intent next = launcher.setClassName(app, info.activityInfo.name);
        // The walk stops after 8 screens, or earlier when a screen starts nothing within its
        // budget.
        for (int screen = 1; next != null && screen <= 8; screen++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("[start] " + screen + ": " + type.getSimpleName());
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            Intent started = null;
            // The app's own clock runs on: 30 s of its time, in steps, while the answers come in.
            for (int step = 0; step < 300 && started == null; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
                // Only the first activity started during the window is followed, because the loop
                // ends as soon as one is seen.
                started = shadowOf(app).getNextStartedActivity();
            }
            // The picture is taken after the wait, so it shows the screen as it stood when it
            // started the next one or when its 30 s ran out.
            if (pictures) {
                draw(activity, new File("target/screens", screen + "-" + type.getSimpleName() + ".png"));
            }
            next = started;
        }
        System.out.println("[start] the app waits for its user here");
    }

    private static void draw(Activity activity, File out) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A decor view that was never laid out has zero size and cannot back a bitmap, so nothing
        // is drawn.
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("[start]    picture: " + out);
    }
}
