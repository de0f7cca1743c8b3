/*
 * Sets up process-wide services once when the app process starts, and hands out one shared Volley
 * request queue. onCreate installs the ban and crash watchers and wipes the crash-popup state left
 * by the previous run. It then creates three singletons (force-crash watcher, request hub,
 * pending-mod applier) and starts their handler tasks, and finally sets up Firebase and
 * notifications. Each singleton is built under its class lock only while its static instance is
 * null. The request queue is created lazily on the first request and kept on the Application
 * object.
 */
package com.calbetia.roleplay;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.errors.ErrorCallback;
import app.net.ErrorCallback2;

import app.measurement.ActivityLifecycleListener;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import components.UpdateCallback;

import java.io.File;
import java.util.ArrayList;

import app.launcher.callbacks.FlagResetRunnable;

import app.ui.DelayedAction;

import app.game.PostDownloadGate;
import app.game.ModPendingApplier;
import app.game.BanSyncWatcher;
import app.game.CrashReporter;
import app.game.RequestHub;
import app.game.NotificationHelper;
import app.game.ForceCrashWatcher;

public class CalbeTiaApplication extends Application {
    /**
     * Assigned 0 in the static block at the end of the class, the one assignment a static final
     * field gets during class initialization.
     */
    public static final int BASE_VALUE;

    /**
     * Null until the first requestQueue(Context) call; after that the same queue is returned for
     * the life of the process.
     */
    private RequestQueue requestQueue;

    /** The process's one Volley queue, so its dispatcher threads are started once, not per request. */
    public static synchronized RequestQueue requestQueue(Context context) {
        // Any Context works because its application context is used, but that application must be
        // this class or the cast throws ClassCastException.
        CalbeTiaApplication app = (CalbeTiaApplication) context.getApplicationContext();
        if (app.requestQueue == null) {
            app.requestQueue = Volley.newRequestQueue(app);
        }
        return app.requestQueue;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        BanSyncWatcher.install(this);
        // CrashReporter gets its application and is installed here, and both steps are done again
        // after Crashlytics is enabled further down.
        CrashReporter.application = this;
        CrashReporter.install(this);
        try {
            // The previous run's crash snapshot file is removed on every start; any exception is
            // swallowed so startup continues.
            File f = new File(getFilesDir(), "last_crash_ui.json");
            if (f.exists()) f.delete();
        } catch (Exception ignored) { }
        try {
            // Clears the stored crash JSON and resets pending_crash_popup; commit() writes
            // synchronously, so the cleared state is saved before onCreate goes on.
            getApplicationContext().getSharedPreferences("CalbeTiaCrashUi", MODE_PRIVATE)
                    .edit().remove("last_crash_json").putBoolean("pending_crash_popup", false).commit();
        } catch (Exception ignored) { }
        CrashReporter.uploadExecutor.execute(
                new androidx.activity.k_2(23, this));

        // Built only while instance is null and under the class lock, so concurrent callers end up
        // sharing one watcher.
        synchronized (ForceCrashWatcher.class) {
            if (ForceCrashWatcher.instance == null) {
                ForceCrashWatcher watcher = new ForceCrashWatcher(this);
                ForceCrashWatcher.instance = watcher;
                watcher.application.registerActivityLifecycleCallbacks(new ActivityLifecycleListener(3, watcher));
                ForceCrashWatcher current = ForceCrashWatcher.instance;
                DelayedAction checkTask = current.checkTask;
                Handler handler = current.handler;
                // The started flag prevents a second start, and removeCallbacks drops any queued
                // copy first, so at most one checkTask is pending; it is posted to run at once.
                if (!current.started) {
                    current.started = true;
                    handler.removeCallbacks(checkTask);
                    handler.post(checkTask);
                }
            }
        }
        synchronized (RequestHub.class) {
            // Same null check and started guard as the watcher, but no lifecycle listener is
            // registered; pollTask is posted at once.
            if (RequestHub.instance == null) {
                RequestHub hub = new RequestHub(this);
                RequestHub.instance = hub;
                DelayedAction pollTask = hub.pollTask;
                Handler handler = hub.handler;
                if (!hub.started) {
                    hub.started = true;
                    handler.removeCallbacks(pollTask);
                    handler.post(pollTask);
                }
            }
        }
        synchronized (ModPendingApplier.class) {
            if (ModPendingApplier.instance == null) {
                ModPendingApplier applier = new ModPendingApplier(this);
                ModPendingApplier.instance = applier;
                applier.application.registerActivityLifecycleCallbacks(new ActivityLifecycleListener(4, applier));
                ModPendingApplier current = ModPendingApplier.instance;
                // When the dev file gate is set, no sync is scheduled and started stays false;
                // only a log line is written.
                if (PostDownloadGate.isDevFileGateSet(current.application)) {
                    Log.i("GameModBgSync", "skip background mod sync \u2014 dev file gate");
                } else if (!current.started) {
                    current.started = true;
                    current.handler.removeCallbacks(current.syncTask);
                    // Otherwise the first sync runs 2000 ms after startup, not immediately.
                    current.handler.postDelayed(current.syncTask, 2000L);
                }
                // Queued on the applier's executor whether or not the gate skipped the sync.
                ModPendingApplier.instance.executor.execute(new FlagResetRunnable(2));
            }
        }
        registerComponentCallbacks(new UpdateCallback(this));
        ArrayList<Object> list;
        // initialize runs only when no instance is registered yet.
        list = new ArrayList<>(FirebaseApp.getApps(this));
        if (list.isEmpty()) {
            FirebaseApp.initializeApp(this);
        }
        // getInstance() uses the default FirebaseApp, so this must follow the initialization just
        // above.
        com.google.firebase.crashlytics.FirebaseCrashlytics crashlytics =
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance();
        crashlytics.setCrashlyticsCollectionEnabled(true);
        // The key is attached to later Crashlytics reports from this process.
        crashlytics.setCustomKey("app", "Driver kurdi");
        CrashReporter.application = this;
        CrashReporter.install(this);
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
        // Must come after the registry setup above, because the update component is looked up
        // through FirebaseApp.
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // With a 3600 s minimum interval, fetchAndActivate calls made within an hour of a
        // successful fetch are served from cached values instead of the server.
        remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build());
        remoteConfig.fetchAndActivate().addOnCompleteListener(new ErrorCallback(9));
        FirebaseMessaging messaging;
        messaging = FirebaseMessaging.getInstance();
        // The token request is asynchronous; its result or failure reaches the listener later.
        messaging.getToken().addOnCompleteListener(new ErrorCallback2(6, this));
        // Notification setup comes last, after messaging has been started.
        NotificationHelper.init(this);
    }
    static {
        BASE_VALUE = 0;
    }
}
