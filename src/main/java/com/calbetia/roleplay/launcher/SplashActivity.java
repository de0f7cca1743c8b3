/*
 * Runs the launcher's first screen in landscape. It plays a short background pan, then stops at a
 * ban notice if the intent or BanSyncWatcher reports a ban. Otherwise it asks for storage access
 * and, once that is granted, binds UpdateService through a Messenger or falls straight to an auth
 * check. The flags layoutReady and entryStarted let bindUpdateService run its body at most once
 * per instance, whether it is reached from onCreate, the permission result or onResume.
 * gateAppEntry either continues at once or starts a background integrity check behind a progress
 * dialog, and checkSessionAndRoute validates a stored token or opens AuthActivity. Delayed steps
 * posted on mainHandler are all dropped in onDestroy, which also unbinds the service if the bind
 * succeeded.
 */
package com.calbetia.roleplay.launcher;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.sync.CallbackDispatcher;

import com.android.volley.toolbox.Volley;
import com.calbetia.roleplay.R;
import com.calbetia.roleplay.CalbeTiaApplication;

import app.update.MessageHandler;

import java.util.concurrent.atomic.AtomicBoolean;

import callbacks.ConnectionDialogListener;
import app.launcher.callbacks.SplashAuthCheckRequest;
import callbacks.SplashResponseListener;
import app.launcher.callbacks.SplashSessionRequest;
import callbacks.SplashStepRunnable;
import app.launcher.callbacks.UpdateServiceConnection;

import app.game.BanSyncWatcher;
import app.game.CrashReporter;
import app.game.GameJoinUtils;
import app.game.ModPendingApplier;
import app.game.PackageReadyStore;
import app.game.GameIntegrity;
import app.game.PostDownloadGate;
import core.UiHelper;

/**
 * Flow:
 * - Banned device → ban dialog only, no token verify
 * - Otherwise storage permission → UpdateService gate
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * The same connection object is passed to bindService and unbindService; Android matches an
     * unbind by this instance, so it must not be replaced while bound.
     */
    public final UpdateServiceConnection updateServiceConnection = new UpdateServiceConnection(0, this);
    public Messenger serviceMessenger;
    /**
     * Created together with messengerHandler in bindUpdateService, just before the bind attempt.
     */
    public Messenger clientMessenger;
    public MessageHandler messengerHandler;

    /**
     * Becomes true the first time bindUpdateService gets past its guard and is never reset, so
     * later onResume calls or permission results cannot start a second bind or a second offline
     * dialog.
     */
    public boolean entryStarted = false;
    /**
     * Set only after the content view and dialog builder exist; bindUpdateService refuses to run
     * before that, and onCreate returns early if it is already true on this instance.
     */
    public boolean layoutReady = false;
    public AlertDialog storageDialog;
    public AlertDialog.Builder connectionDialogBuilder;

    /**
     * Bound to the main looper, so the posted step runnables run on the UI thread; onDestroy
     * removes every pending one.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ImageView backgroundImage;
    /**
     * True only when bindService reported success, and onDestroy uses it to decide whether an
     * unbind is due.
     */
    public boolean isServiceBound;
    /**
     * Set to 2 just before the bind attempt; this class does not read it back.
     */
    public int gateStep;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Published before anything else so bindUpdateService can prefer this static reference as
        // the context for its network checks.
        GameJoinUtils.currentActivity = this;
        // Reading the field makes sure CrashReporter's class is initialized.
        AtomicBoolean crashReporterState = CrashReporter.installed;

        // Guards against rebuilding the layout and reposting timers if onCreate runs again on an
        // instance that already finished setup.
        if (layoutReady) {
            return;
        }

        setContentView(R.layout.activity_loading);
        GameJoinUtils.applyLightBars(this);
        GameJoinUtils.applyWindowInsetMargins(findViewById(R.id.loadingWaitCard));

        // When a shared applier exists, its pending-only sync is queued on its own executor so it
        // never blocks this UI thread, unless PostDownloadGate says the online gate should be
        // skipped for its app.
        ModPendingApplier pendingApplier = ModPendingApplier.instance;
        if (pendingApplier != null) {
            if (PostDownloadGate.shouldSkipOnlineGate(pendingApplier.app)) {
                Log.i("GameModBgSync", "skip pending/splash sync \u2014 local CalbeTia push / dev file gate");
            } else {
                pendingApplier.executor.execute(pendingApplier::ensureBoundAndRunPendingOnly);
            }
        }

        backgroundImage = findViewById(R.id.background_image_1);

        if (backgroundImage != null) {
            backgroundImage.setVisibility(View.VISIBLE);
            backgroundImage.setAlpha(1f);
        }


        // Scaling to 1.12 leaves a 6% overflow on each side, which hides the 40-pixel pan edges on
        // views at least about 667 px wide (0.06 × 667 ≈ 40).
        if (backgroundImage != null) {
            backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            backgroundImage.setAdjustViewBounds(false);
            backgroundImage.animate().cancel();
            backgroundImage.setAlpha(1f);
            backgroundImage.setScaleX(1.12f);
            backgroundImage.setScaleY(1.12f);
            backgroundImage.setTranslationX(40f);
            // Moves from +40 to -40 pixels once over 3000 ms at a constant rate, 80 px in all,
            // about 26.7 px per second.
            ObjectAnimator moveAnim = ObjectAnimator.ofFloat(
                    backgroundImage, "translationX", -40f);
            moveAnim.setDuration(3000);
            moveAnim.setInterpolator(new LinearInterpolator());
            moveAnim.start();
        }

        // Posted for the same 3000 ms as the pan; if the activity is destroyed first, onDestroy
        // removes it before it can fire.
        final Runnable timeoutRunnable = new SplashStepRunnable(this, 1);
        mainHandler.postDelayed(timeoutRunnable, 3000);
        GameJoinUtils.currentActivity = this;

        getSharedPreferences("com.calbetia.roleplay", MODE_PRIVATE);

        // Kept in a field so bindUpdateService can reuse it for the offline dialog, and it
        // recreates the builder if this is ever null.
        connectionDialogBuilder = new AlertDialog.Builder(this);
        // Set before the ban and permission branches, so it is true whichever of them makes
        // onCreate return.
        layoutReady = true;
        // A ban passed in the intent wins over everything else. The extra is removed so that a
        // later read of the same intent does not show the ban again, and a null or empty reason
        // falls back to a fixed message.
        if (getIntent() != null && getIntent().getBooleanExtra("show_ban", false)) {
            String banMsg = getIntent().getStringExtra("ban_reason");
            getIntent().removeExtra("show_ban");
            if (banMsg == null || banMsg.isEmpty()) {
                banMsg = "This device is banned.";
            }
            BanSyncWatcher.reportBan(this, banMsg);
            return;
        }
        // Catches a ban recorded earlier even when the intent carries no ban extra; no token check
        // runs in this case.
        if (BanSyncWatcher.isBanned()) {
            BanSyncWatcher.reportBan(this, "This device is banned.");
            return;
        }
        // Without storage access, a dialog the user cannot dismiss blocks entry until the grant
        // arrives through onRequestPermissionsResult or is found by onResume.
        if (!hasStoragePermission()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CustomDialog);
            View view = getLayoutInflater().inflate(R.layout.dialog_storage, null);
            dialogBuilder.setView(view);
            dialogBuilder.setCancelable(false);
            storageDialog = dialogBuilder.create();

            // The window background is cleared so only the inflated layout's own background shows
            // around the dialog.
            if (storageDialog.getWindow() != null) {
                storageDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            view.findViewById(R.id.btnAllow).setOnClickListener(v -> {
                // On API 30 and up, all-files access is granted on a settings page rather than by
                // a runtime prompt, so the settings screen is opened and onResume rechecks on
                // return. Older versions request both runtime permissions with code 2000.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + getPackageName())));
                    return;
                }
                ActivityCompat.requestPermissions(
                        SplashActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2000
                );
            });

            storageDialog.show();
        } else {
            // Permission is already held, so entry starts right away.
            bindUpdateService();
        }
    }


    /**
     * On API 30 and up only all-files access counts; below that, both the read and the write
     * permission must be granted.
     */
    public final boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the code-2000 request from the Allow button is handled. If it is denied, nothing
        // changes and the dialog stays up so the user can tap Allow again.
        if (requestCode == 2000) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                if (storageDialog != null) {
                    storageDialog.dismiss();
                }

                bindUpdateService();

            }


        }
    }



    public final void bindUpdateService() {
        // This is a no-op until onCreate has finished setup and after the first pass. entryStarted
        // is set before every branch, so leaving through the skip, the offline dialog or a failed
        // bind still counts as started.
        if (!layoutReady || entryStarted) {
            return;
        }
        entryStarted = true;
        // When PostDownloadGate skips the file gate, no service is bound: launchReady and
        // forceLaunch are both set and the auth check request goes out at once.
        if (PostDownloadGate.shouldSkipFileGate(this, getIntent())) {
            Log.i("SplashActivity", "Dev/skip file gate \u2014 open launcher immediately");
            launchReady = true;
            forceLaunch = true;
            fetchRemoteConfig();
            return;
        }
        AppCompatActivity hostActivity = (GameJoinUtils.currentActivity != null)
                ? GameJoinUtils.currentActivity
                : this;
        // The dialog appears only when both checks fail. With a network connection present, the
        // dialog is skipped even if the server check would fail. Retry and Exit go to
        // ConnectionDialogListener with selectors 0 and 1.
        if (!GameJoinUtils.hasNetworkConnection(hostActivity) && !GameJoinUtils.canReachServer(hostActivity)) {

            if (connectionDialogBuilder == null) {
                connectionDialogBuilder = new AlertDialog.Builder(this);
            }
            connectionDialogBuilder
                    .setMessage("Cannot reach the server right now.\nCheck Wi\u2011Fi / mobile data, then Retry.")
                    .setCancelable(false)
                    .setPositiveButton("Retry", new ConnectionDialogListener(this, 0))
                    .setNegativeButton("Exit", new ConnectionDialogListener(this, 1));
            AlertDialog connectionDialog = connectionDialogBuilder.create();
            connectionDialog.setTitle("Connection");
            connectionDialog.show();
            return;
        }
        // Built before bindService so the handler already exists when the connection callback
        // later arrives on the main thread.
        clientMessenger = new Messenger(messengerHandler = new MessageHandler(this));
        // Posted for 6000 ms after the bind starts; onDestroy removes it if the screen closes
        // earlier.
        final Runnable stepFallback = new SplashStepRunnable(this, 0);
        mainHandler.postDelayed(stepFallback, 6000);

        gateStep = 2;
        try {
            Intent serviceIntent = new Intent(this, UpdateService.class);
            // The result is kept for onDestroy. A false return means no binding was made.
            isServiceBound = bindService(serviceIntent, updateServiceConnection, Context.BIND_AUTO_CREATE);
            if (!isServiceBound) {
                Log.w("SplashActivity", "UpdateService bind returned false \u2014 open launcher");
                // When the bind fails, fetchRemoteConfig runs only if launchReady was already
                // true; otherwise only forceLaunch is recorded.
                forceLaunch = true;
                if (launchReady) {
                    fetchRemoteConfig();
                }
            }
        } catch (Throwable t) {
            Log.w("SplashActivity", "bind UpdateService failed \u2014 open launcher", t);
            forceLaunch = true;
            if (launchReady) {
                fetchRemoteConfig();
            }
        }
    }

    public final void gateAppEntry(String reason, boolean banned) {
        // A ban reported by the caller ends the flow with the ban dialog, using a default message
        // when no reason is given.
        if (banned) {
            BanSyncWatcher.reportBan(this, reason != null ? reason : "This device is banned.");
            return;
        }
        // On the skip path, cancelling the backup relaunch may throw, and that is ignored so
        // session verification still runs, with listener selector 4.
        if (PostDownloadGate.shouldSkipFileGate(this, getIntent())) {
            try {
                PostDownloadGate.cancelBackupRelaunch(this);
            } catch (Throwable ignored) {}
            UiHelper.verifySession(this, new SplashResponseListener(this, 4));
            return;
        }
        // Every path below that does not wait for verification runs this step directly on the
        // calling thread.
        final Runnable nextStep = new SplashStepRunnable(this, 2);
        // Reading the field makes sure GameIntegrity's class is initialized.
        String verifyError = GameIntegrity.verifyError;
        if (isFinishing()) {
            return;
        }
        if (PostDownloadGate.shouldSkipFileGate(this, getIntent())) {
            Log.i("GameIntegrity", "gateAppEntry skipped \u2014 post-download grace");
            nextStep.run();
            return;
        }
        // Package already ready — continue without waiting for verification
        if (PackageReadyStore.isReady() && GameJoinUtils.isGameInstalled()) {
            Log.i("GameIntegrity", "gateAppEntry \u2014 package ready, background sync kicked");
            nextStep.run();
            return;
        }
        // With no CalbeTia directory there is nothing to verify, so the flow moves on.
        if (!GameJoinUtils.getCalbeTiaDir().exists()) {
            nextStep.run();
            return;
        }
        // The verifying flag is static, so a check already in progress from any instance is not
        // started again; this call continues only when the game is installed, and otherwise it
        // returns without a next step.
        if (GameIntegrity.verifying) {
            if (GameJoinUtils.isGameInstalled()) {
                nextStep.run();
            }
            return;
        }
        // The flag is set before the background work starts so a second call sees it. The dialog
        // and nextStep go to CallbackDispatcher with selector 9.
        GameIntegrity.verifying = true;
        Dialog pd = GameIntegrity.createProgressDialog(this);
        GameIntegrity.verifyInBackground(this, new CallbackDispatcher(pd, this, nextStep, 9));
    }

    /**
     * Static, and it acts only through the given activity. It rechecks the ban because time may
     * have passed since onCreate.
     */
    public static void checkSessionAndRoute(SplashActivity activity) {
        if (activity.isFinishing()) {
            return;
        }
        if (BanSyncWatcher.isBanned()) {
            BanSyncWatcher.reportBan(activity, "This device is banned.");
            return;
        }
        UserSession session = new UserSession(activity);
        // A local session that looks valid is confirmed with the server through listeners 0 and 1;
        // caching is off so a stored Volley response can never answer for the server.
        if (session.hasValidLocalSession()) {
            String token = session.getToken();
            SplashSessionRequest validateReq = new SplashSessionRequest(
                    activity,
                    new SplashResponseListener(activity, 0),
                    new SplashResponseListener(activity, 1),
                    token
            );
            validateReq.setShouldCache(false);
            CalbeTiaApplication.requestQueue(activity).add(validateReq);
        } else {
            activity.openAuthScreen();
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK empties the back stack, so back from the auth screen cannot return
     * here; finish also ends this instance.
     */
    public final void openAuthScreen() {
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(SplashActivity.this, AuthActivity.class);
        intent.putExtra("rules_ready", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
        finish();
    }

    /**
     * launchReady is set only on the skip-file-gate path in this class; forceLaunch is set there
     * and whenever the service bind fails.
     */
    public boolean launchReady = false;
    public boolean forceLaunch = false;

    /**
     * Sends the auth check request with listeners 2 and 3 through the shared Volley queue, with
     * caching off so every launch asks the server.
     */
    public final void fetchRemoteConfig() {
        // Reading the field makes sure CrashReporter's class is initialized.
        AtomicBoolean crashReporterState = CrashReporter.installed;
        SplashAuthCheckRequest request = new SplashAuthCheckRequest(
                this,
                new SplashResponseListener(this, 2),
                new SplashResponseListener(this, 3)
        );
        request.setShouldCache(false);
        CalbeTiaApplication.requestQueue(this).add(request);
    }

    public final void openMainScreen() {
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        // The download flag is copied only when the incoming intent has it true; auto-join is
        // always sent as false.
        if (getIntent() != null && getIntent().getBooleanExtra("from_game_download", false)) {
            intent.putExtra("from_game_download", true);
        }
        intent.putExtra("auto_join_server", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
        finish();
    }

    @Override
    public final void onResume() {
        super.onResume();
        GameJoinUtils.applyLightBars(this);
        // This catches a grant made on the settings page: after returning, the dialog is dismissed
        // and entry starts, but only once thanks to entryStarted.
        if (layoutReady && !entryStarted && hasStoragePermission()) {
            if (storageDialog != null) {
                storageDialog.dismiss();
            }
            bindUpdateService();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending runnable and message, including the 3000 ms and 6000
        // ms steps, so none runs against a destroyed activity.
        mainHandler.removeCallbacksAndMessages(null);
        // Unbinds only after a successful bind; the flag is cleared so a repeat call does nothing.
        if (isServiceBound) {
            unbindService(updateServiceConnection);
            isServiceBound = false;
        }
    }

    /**
     * The empty body, without a super call, means back presses are ignored, so the splash cannot
     * be left by pressing back.
     */
    @Override
    public final void onBackPressed() {
    }
}
