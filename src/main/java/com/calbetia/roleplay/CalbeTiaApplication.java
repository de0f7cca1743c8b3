package com.calbetia.roleplay;

import android.app.Application;
import android.os.Handler;
import android.util.Log;

import handlers.ErrorCallback;
import handlers.ErrorCallback2;

import app.measurement.ActivityLifecycleListener;

import updates.UpdateFetchTask;

import com.bumptech.glide.d_2;
import com.google.android.gms.internal.measurement.i7_2;
import com.google.android.gms.internal.measurement.w7_2;
import com.google.firebase.messaging.FirebaseMessaging;

import components.UpdateCallback;

import config.UpdateComponent;
import config.UpdateInfo;
import config.UpdateSettingsBuilder;

import results.TokenResultSource;

import java.io.File;
import java.util.ArrayList;

import app.launcher.callbacks.FlagResetRunnable;

import runnables.DelayedAction;

import app.game.PostDownloadGate;
import app.game.ModPendingApplier;
import app.game.BanSyncWatcher;
import app.game.CrashReporter;
import app.game.RequestHub;
import app.game.NotificationHelper;
import app.game.ForceCrashWatcher;

import registry.AppRegistry;

/**
 * Process entry point. onCreate starts the background watchers once per process, before any
 * activity runs.
 */
public class CalbeTiaApplication extends Application {
    public static final int BASE_VALUE;

    @Override
    public final void onCreate() {
        super.onCreate();
        BanSyncWatcher.install(this);
        CrashReporter.application = this;
        CrashReporter.install(this);
        // Drops crash-UI state left by an earlier run so a stale crash popup is not shown on this
        // launch. Any failure is ignored so startup goes on.
        try {
            File f = new File(getFilesDir(), "last_crash_ui.json");
            if (f.exists()) f.delete();
        } catch (Exception ignored) { }
        try {
            // commit() writes synchronously, so the cleared popup flag is stored before the
            // watchers below start.
            getApplicationContext().getSharedPreferences("CalbeTiaCrashUi", MODE_PRIVATE)
                    .edit().remove("last_crash_json").putBoolean("pending_crash_popup", false).commit();
        } catch (Exception ignored) { }
        CrashReporter.uploadExecutor.execute(
                new androidx.activity.k_2(23, this));

        // Each singleton is built under its class lock and only while instance is null, so a
        // repeated onCreate in the same process never registers lifecycle callbacks or posts its
        // task twice.
        synchronized (ForceCrashWatcher.class) {
            if (ForceCrashWatcher.instance == null) {
                ForceCrashWatcher watcher = new ForceCrashWatcher(this);
                ForceCrashWatcher.instance = watcher;
                watcher.application.registerActivityLifecycleCallbacks(new ActivityLifecycleListener(3, watcher));
                ForceCrashWatcher current = ForceCrashWatcher.instance;
                DelayedAction checkTask = current.checkTask;
                Handler handler = current.handler;
                // The started flag keeps a single check loop. removeCallbacks before post drops
                // any queued copy of the same task.
                if (!current.started) {
                    current.started = true;
                    handler.removeCallbacks(checkTask);
                    handler.post(checkTask);
                }
            }
        }
        synchronized (RequestHub.class) {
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
                // With the dev file gate set, background mod sync is never scheduled. The
                // flag-reset runnable below runs either way.
                if (PostDownloadGate.isDevFileGateSet(current.application)) {
                    Log.i("GameModBgSync", "skip background mod sync \u2014 dev file gate");
                } else if (!current.started) {
                    current.started = true;
                    current.handler.removeCallbacks(current.syncTask);
                    // The first sync runs 2000 ms after startup rather than at once.
                    current.handler.postDelayed(current.syncTask, 2000L);
                }
                ModPendingApplier.instance.executor.execute(new FlagResetRunnable(2));
            }
        }
        registerComponentCallbacks(new UpdateCallback(this));
        ArrayList<Object> list;
        // The copy is taken under the lock so the emptiness check never reads the map mid-change.
        // initialize runs only when no instance is registered yet.
        synchronized (AppRegistry.LOCK) {
            list = new ArrayList<>(AppRegistry.INSTANCES.values());
        }
        if (list.isEmpty()) {
            AppRegistry.initialize(this);
        }
        com.google.firebase.crashlytics.FirebaseCrashlytics crashlytics =
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance();
        crashlytics.setCrashlyticsCollectionEnabled(true);
        crashlytics.setCustomKey("app", "Driver kurdi");
        CrashReporter.application = this;
        CrashReporter.install(this);
        w7_2 analytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this).a;
        analytics.c(new i7_2(analytics, Boolean.TRUE));
        // Must come after the registry setup above, because the update component is looked up
        // through AppRegistry.
        UpdateComponent remoteUpdates = ((UpdateInfo) AppRegistry.getInstance().get(UpdateInfo.class)).getDefault();
        UpdateSettingsBuilder settingsBuilder = new UpdateSettingsBuilder();
        // The minimum fetch interval is 3600 seconds, one hour between remote fetches.
        settingsBuilder.setFetchIntervalSeconds(3600L);
        UpdateSettingsBuilder settings = new UpdateSettingsBuilder(settingsBuilder);
        d_2.e(remoteUpdates.executor, new UpdateFetchTask(remoteUpdates, 1, settings));
        remoteUpdates.fetch().addCompletionListener(new ErrorCallback(9));
        FirebaseMessaging messaging;
        synchronized (FirebaseMessaging.class) {
            messaging = FirebaseMessaging.getInstance(AppRegistry.getInstance());
        }
        TokenResultSource tokenResult = new TokenResultSource();
        messaging.f.execute(new androidx.fragment.app.d_2(messaging, 3, tokenResult));
        // The token arrives asynchronously and is handled by the listener. onCreate does not wait
        // for it.
        tokenResult.task.addCompletionListener(new ErrorCallback2(6, this));
        NotificationHelper.init(this);
    }
    static {
        BASE_VALUE = 0;
    }
}
