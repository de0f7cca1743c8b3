package app.measurement;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import app.game.BanSyncWatcher;
import app.game.ForceCrashWatcher;
import app.game.ModPendingApplier;
import com.calbetia.roleplay.game.GTASA;
import com.calbetia.roleplay.launcher.UpdateActivity;
import com.google.android.gms.internal.measurement.h7_2;
import com.google.android.gms.internal.measurement.i7_2;
import com.google.android.gms.internal.measurement.w7_2;
import components.ComponentHost;
import connector.AnalyticsBridge;
import connector.AnalyticsBridgeImpl;
import rules.EventRules;
import tasks.DelayedAction;

import java.util.ArrayDeque;
import java.util.Objects;

/**
 * One callback class serves several unrelated owners. kind picks the branch and the type owner is
 * cast to, so an owner that does not match its kind throws on the first callback.
 */
public final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    // 0: measurement, 1: messaging, 2: ban sync, 3: force crash, other: pending mods
    public final int kind;

    public final Object owner;

    @Override
    public final void onActivityCreated(Activity activity, Bundle outState) {
        switch (kind) {
            case 0: {
                handleCreated(h7_2.a(activity), outState);
                break;
            }
            case 1: {
                Intent intent = activity.getIntent();
                if (intent != null) {
                    // The deque comes from the no-arg constructor. A message id already in it
                    // returns early, so an intent carrying the same id is handled once.
                    ArrayDeque<String> idCache = (ArrayDeque) owner;
                    Bundle analyticsBundle = null;
                    try {
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            String notificationId = extras.getString("google.message_id");
                            // Falls back to "message_id" when the google.message_id key is absent.
                            if (notificationId == null) {
                                notificationId = extras.getString("message_id");
                            }
                            // Null or empty ids skip deduplication, and each such intent goes on
                            // to the analytics checks.
                            if (!TextUtils.isEmpty(notificationId)) {
                                if (idCache.contains(notificationId)) {
                                    return;
                                }
                                idCache.add(notificationId);
                            }
                            // Read last, so an exception on any earlier line leaves
                            // analyticsBundle null and nothing further runs.
                            analyticsBundle = extras.getBundle("gcm.n.analytics_data");
                        }
                    } catch (RuntimeException ex) {
                        Log.w("FirebaseMessaging", "Failed trying to get analytics data from Intent extras.", ex);
                    }
                    // Only bundles whose google.c.a.e value is exactly "1" get any further
                    // handling.
                    boolean originIsFirebase = analyticsBundle != null && "1".equals(analyticsBundle.getString("google.c.a.e"));
                    if (originIsFirebase) {
                        if (analyticsBundle != null && "1".equals(analyticsBundle.getString("google.c.a.tc"))) {
                            AnalyticsBridge analytics = (AnalyticsBridge) ComponentHost.getInstance().get(AnalyticsBridge.class);
                            if (Log.isLoggable("FirebaseMessaging", 3)) {
                                Log.d("FirebaseMessaging", "Received event with track-conversion=true. Setting user property and reengagement event");
                            }
                            if (analytics != null) {
                                String campaign = analyticsBundle.getString("google.c.a.c_id");
                                AnalyticsBridgeImpl wrapper = (AnalyticsBridgeImpl) analytics;
                                // The user property is set only when EventRules allow origin "fcm"
                                // and property "_ln". The _cmp event below is logged without this
                                // check.
                                if (EventRules.isOriginAllowed("fcm") && EventRules.isUserPropertyAllowed("fcm", "_ln")) {
                                    w7_2 client = wrapper.proxy.client;
                                    client.c(new i7_2(client, campaign, 0));
                                }
                                Bundle analyticsAttrs = new Bundle();
                                analyticsAttrs.putString("source", "Firebase");
                                analyticsAttrs.putString("medium", "notification");
                                analyticsAttrs.putString("campaign", campaign);
                                wrapper.logEvent("fcm", "_cmp", analyticsAttrs);
                            } else {
                                Log.w("FirebaseMessaging", "Unable to set user property for conversion tracking:  analytics library is missing");
                            }
                        } else if (Log.isLoggable("FirebaseMessaging", 3)) {
                            Log.d("FirebaseMessaging", "Received event with track-conversion=false. Do not set user property");
                        }
                        // Runs for every bundle flagged by google.c.a.e, whether or not conversion
                        // tracking applied.
                        android.support.v4.media.session.b_2.r("_no", analyticsBundle);
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        switch (kind) {
            case 0: {
                handleDestroyed(h7_2.a(activity));
                break;
            }
            case 2: {
                BanSyncWatcher watcher = (BanSyncWatcher) owner;
                if (watcher.dialog != null) {
                    // The dialog is dismissed only when it belongs to the activity being
                    // destroyed. Dismiss errors are swallowed, and the field is cleared either
                    // way.
                    if (activity == watcher.dialog.getOwnerActivity()) {
                        try {
                            watcher.dialog.dismiss();
                        } catch (Exception ignored) {
                        }
                        watcher.dialog = null;
                    }
                }
                // Clears the reference only when it points at this activity, so destroying a
                // background activity keeps a newer foreground one.
                if (watcher.currentActivity == activity) {
                    watcher.currentActivity = null;
                }
                break;
            }
            case 3: {
                ForceCrashWatcher watcher = (ForceCrashWatcher) owner;
                if (watcher.activity == activity) {
                    watcher.activity = null;
                }
                break;
            }
            case 1:
                return;
            default:
                return;
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        switch (kind) {
            case 0: {
                handlePaused(h7_2.a(activity));
                break;
            }
            case 2: {
                BanSyncWatcher watcher = (BanSyncWatcher) owner;
                if (watcher.currentActivity == activity) {
                    watcher.currentActivity = null;
                }
                break;
            }
            case 3: {
                ForceCrashWatcher watcher = (ForceCrashWatcher) owner;
                if (watcher.activity == activity) {
                    watcher.activity = null;
                    break;
                }
                break;
            }
            case 1:
                return;
            default: {
                // Only pausing GTASA clears started. Pausing any other activity leaves the flag as
                // it is.
                if (activity instanceof GTASA) {
                    ModPendingApplier d = (ModPendingApplier) owner;
                    d.started = false;
                    break;
                }
                break;
            }
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        switch (kind) {
            case 0: {
                handleResumed(h7_2.a(activity));
                break;
            }
            case 2: {
                BanSyncWatcher watcher = (BanSyncWatcher) owner;
                watcher.currentActivity = activity;
                // On UpdateActivity any dialog is dropped, and neither the ban check nor the ban
                // message runs.
                if (activity instanceof UpdateActivity) {
                    try {
                        if (watcher.dialog != null) {
                            if (watcher.dialog.isShowing()) {
                                watcher.dialog.dismiss();
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    watcher.dialog = null;
                    break;
                }
                // The check is scheduled only when not banned and no logout is in progress.
                // Otherwise control falls through to showing the stored reason.
                if (!watcher.banned) {
                    if (!watcher.logoutInProgress) {
                        watcher.scheduleCheck();
                        break;
                    }
                }
                String reason = watcher.banReason;
                // The reason is shown on the UI thread only when it is non-null and the activity
                // is live and not finishing.
                if (reason != null) {
                    if (activity != null) {
                        if (!activity.isFinishing()) {
                            if (!(activity instanceof UpdateActivity)) {
                                activity.runOnUiThread(new androidx.emoji2.text.n_2(watcher, activity, reason, 8));
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 3: {
                ForceCrashWatcher watcher = (ForceCrashWatcher) owner;
                watcher.activity = activity;
                DelayedAction task = watcher.watchdogTask;
                Handler handler = watcher.mainHandler;
                // The watchdog is posted only on the first resume while foregroundActive is false.
                // Removing it first leaves a single pending copy.
                if (!watcher.foregroundActive) {
                    watcher.foregroundActive = true;
                    handler.removeCallbacks(task);
                    handler.post(task);
                    return;
                }
                break;
            }
            case 1:
                return;
            default: {
                ModPendingApplier d = (ModPendingApplier) owner;
                // started is true only while GTASA is resumed. Resuming any other activity runs
                // the job on the executor.
                d.started = activity instanceof GTASA;
                if (!d.started) {
                    d.executor.execute(new androidx.activity.k_2(26, this));
                    break;
                }
                break;
            }
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        switch (kind) {
            case 0: {
                handleSaveState(h7_2.a(activity), outState);
                break;
            }
            case 1:
                return;
            default:
                return;
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        // No kind acts on started or stopped events.
        int kind = this.kind;
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        int kind = this.kind;
    }

    private final void onStartedForceCrash(Activity activity) {
    }

    private final void onStartedModApplier(Activity activity) {
    }

    private final void onStoppedMeasurement(Activity activity) {
    }

    private final void onStoppedMessaging(Activity activity) {
    }

    private final void onStoppedBanSync(Activity activity) {
    }

    private final void onStoppedForceCrash(Activity activity) {
    }

    private final void onStoppedModApplier(Activity activity) {
    }

    private final void onCreatedBanSync(Activity activity, Bundle bundle) {
    }

    private final void onCreatedForceCrash(Activity activity, Bundle bundle) {
    }

    private final void onCreatedModApplier(Activity activity, Bundle bundle) {
    }

    private final void onDestroyedMessaging(Activity activity) {
    }

    private final void onDestroyedModApplier(Activity activity) {
    }

    private final void onPausedMessaging(Activity activity) {
    }

    private final void onResumedMessaging(Activity activity) {
    }

    private final void onSaveStateMessaging(Activity activity, Bundle bundle) {
    }

    private final void onSaveStateBanSync(Activity activity, Bundle bundle) {
    }

    private final void onSaveStateForceCrash(Activity activity, Bundle bundle) {
    }

    private final void onSaveStateModApplier(Activity activity, Bundle bundle) {
    }

    private final void onStartedMeasurement(Activity activity) {
    }

    private final void onStartedMessaging(Activity activity) {
    }

    private final void onStartedBanSync(Activity activity) {
    }

    /**
     * Creates the messaging listener (kind 1) with its own deque of seen message ids. 10 is only
     * the initial capacity.
     */
    public ActivityLifecycleListener() {
        this.kind = 1;
        this.owner = new ArrayDeque<>(10);
    }

    /**
     * host must have the type that kind expects in each callback.
     */
    public ActivityLifecycleListener(int kind, Object host) {
        this.kind = kind;
        this.owner = host;
    }


    public void handleCreated(h7_2 stack, Bundle bundle) {
        AppContext gateway = (AppContext) owner;
        try {
            try {
                MeasurementApi parent = (MeasurementApi) gateway.api;
                Logger logger = parent.logger;
                MeasurementApi.ensureReady(logger);
                logger.verbose.log("onActivityCreated");
                Uri deepLink = null;
                Intent payload = stack.m;
                if (payload != null) {
                    deepLink = payload.getData();
                    // Without a hierarchical data URI, the referral_url extra is tried instead. An
                    // empty value yields null, so no referrer task is queued.
                    if (deepLink == null || !deepLink.isHierarchical()) {
                        BaseBundle referrerExtras = payload == null ? null : payload.getExtras();
                        if (referrerExtras != null) {
                            String source = referrerExtras.getString("com.android.vending.referral_url");
                            deepLink = !TextUtils.isEmpty(source) ? Uri.parse(source) : null;
                        }
                    }
                }
                if (deepLink != null && deepLink.isHierarchical()) {
                    EventBuilder builder = parent.eventBuilder;
                    MeasurementApi.ensureNonNull(builder);
                    boolean sourceHint = EventBuilder.fromGoogleSearch(payload);
                    // "gs" when fromGoogleSearch reports the intent, otherwise "auto".
                    String label = sourceHint ? "gs" : "auto";
                    String value = deepLink.getQueryParameter("referrer");
                    // A null bundle means a fresh creation rather than a restore from saved state.
                    boolean coldStart = bundle == null;
                    TaskQueue queue = ((MeasurementApi) gateway.api).queue;
                    MeasurementApi.ensureReady(queue);
                    queue.enqueue(new ReferrerTask(this, coldStart, deepLink, label, value));
                }
            } catch (RuntimeException ex) {
                Logger logger = ((MeasurementApi) gateway.api).logger;
                MeasurementApi.ensureReady(logger);
                logger.error.logWithValue(ex, "Throwable caught in onActivityCreated");
            }
        } finally {
            ScreenTrackingController tracker = ((MeasurementApi) gateway.api).screenTracker;
            MeasurementApi.ensureInitialized(tracker);
            tracker.onCreate(stack, bundle);
        }
    }

    public void handleDestroyed(h7_2 stack) {
        AppContext gateway = (AppContext) owner;
        MeasurementApi parent = (MeasurementApi) gateway.api;
        ScreenTrackingController tracker = parent.screenTracker;
        MeasurementApi.ensureInitialized(tracker);
        Object lock = tracker.lock;
        synchronized (lock) {
            // Under the tracker lock, currentActivity is cleared only when it is the destroyed
            // one.
            boolean sameLeaf = Objects.equals(tracker.currentActivity, stack);
            if (sameLeaf) {
                tracker.currentActivity = null;
            }
        }

        boolean enabled = ((MeasurementApi) tracker.api).config.isScreenTrackingEnabled();
        if (!enabled) {
            return;
        }

        // The stored screen for this activity is dropped only while screen tracking is enabled.
        tracker.screens.remove(Integer.valueOf(stack.k));
    }

    public void handlePaused(h7_2 stack) {
        AppContext gateway = (AppContext) owner;
        MeasurementApi parent = (MeasurementApi) gateway.api;
        ScreenTrackingController tracker = parent.screenTracker;
        MeasurementApi.ensureInitialized(tracker);
        Object lock = tracker.lock;
        synchronized (lock) {
            tracker.isResumed = false;
            tracker.wasPaused = true;
        }

        Object clockOwner = tracker.api;
        // Timestamp for the screen task. The session task below reads the clock again.
        long now = SystemClock.elapsedRealtime();

        boolean enabled = ((MeasurementApi) clockOwner).config.isScreenTrackingEnabled();
        if (!enabled) {
            tracker.currentScreen = null;
            TaskQueue queue = ((MeasurementApi) clockOwner).queue;
            MeasurementApi.ensureReady(queue);
            queue.enqueue(new SessionStartTask(tracker, now));
        } else {
            // The current screen moves to previousScreen before it is cleared, so the queued task
            // can refer to it.
            ScreenRecord record = tracker.screenFor(stack);
            tracker.previousScreen = tracker.currentScreen;
            tracker.currentScreen = null;
            TaskQueue queue = ((MeasurementApi) clockOwner).queue;
            MeasurementApi.ensureReady(queue);
            queue.enqueue(new ScreenStartTask(tracker, record, now));
        }

        // The session task is queued on every pause, whatever the screen tracking setting.
        SessionTracker session = parent.sessionTracker;
        MeasurementApi.ensureInitialized(session);
        Object sessionOwner = session.api;
        long now2 = SystemClock.elapsedRealtime();
        TaskQueue queue = ((MeasurementApi) sessionOwner).queue;
        MeasurementApi.ensureReady(queue);
        queue.enqueue(new SessionEndTask(session, now2, 1));
    }

    public void handleResumed(h7_2 stack) {
        AppContext gateway = (AppContext) owner;
        MeasurementApi parent = (MeasurementApi) gateway.api;
        SessionTracker session = parent.sessionTracker;
        MeasurementApi.ensureInitialized(session);
        Object sessionOwner = session.api;
        long now = SystemClock.elapsedRealtime();
        TaskQueue queue = ((MeasurementApi) sessionOwner).queue;
        MeasurementApi.ensureReady(queue);
        // Queued before any screen work, so it precedes the screen tasks in the queue.
        queue.enqueue(new SessionEndTask(session, now, 0));

        ScreenTrackingController tracker = parent.screenTracker;
        MeasurementApi.ensureInitialized(tracker);
        Object lock = tracker.lock;
        // The nested synchronized on the same lock is reentrant and cannot deadlock.
        synchronized (lock) {
            tracker.isResumed = true;
            boolean sameLeaf = Objects.equals(stack, tracker.currentActivity);
            // Only a different activity resets currentActivity and wasPaused and clears
            // pendingScreen.
            if (!sameLeaf) {
                synchronized (lock) {
                    tracker.currentActivity = stack;
                    tracker.wasPaused = false;
                }

                boolean enabled = ((MeasurementApi) tracker.api).config.isScreenTrackingEnabled();
                if (enabled) {
                    tracker.pendingScreen = null;
                    Object appOwner = tracker.api;
                    TaskQueue queue2 = ((MeasurementApi) appOwner).queue;
                    MeasurementApi.ensureReady(queue2);
                    queue2.enqueue(new SessionTimeoutTask(tracker, 1));
                }
            }
        }

        boolean enabled2 = ((MeasurementApi) tracker.api).config.isScreenTrackingEnabled();
        if (!enabled2) {
            // With tracking off, currentScreen is restored from pendingScreen instead of being
            // looked up.
            tracker.currentScreen = tracker.pendingScreen;
            TaskQueue queue2 = ((MeasurementApi) tracker.api).queue;
            MeasurementApi.ensureReady(queue2);
            queue2.enqueue(new SessionTimeoutTask(tracker, 0));
        } else {
            ScreenRecord record = tracker.screenFor(stack);
            tracker.updateScreen(stack.l, record, false);
            EngagementTracker engagement = ((MeasurementApi) tracker.api).engagementTracker;
            MeasurementApi.ensureCreated(engagement);
            Object engOwner = engagement.api;
            long time = SystemClock.elapsedRealtime();
            TaskQueue queue2 = ((MeasurementApi) engOwner).queue;
            MeasurementApi.ensureReady(queue2);
            queue2.enqueue(new SessionStartTask(engagement, time));
        }
    }

    public void handleSaveState(h7_2 stack, Bundle state) {
        AppContext gateway = (AppContext) owner;
        MeasurementApi parent = (MeasurementApi) gateway.api;
        ScreenTrackingController tracker = parent.screenTracker;
        MeasurementApi.ensureInitialized(tracker);
        Object apiOwner = tracker.api;
        boolean enabled = ((MeasurementApi) apiOwner).config.isScreenTrackingEnabled();
        if (!enabled) {
            return;
        }
        // With no outState bundle there is nowhere to save, so nothing is written.
        if (state == null) {
            return;
        }
        // Only activities with a recorded screen save anything. The id, name and referrer_name go
        // into one nested bundle under the screen_service key.
        ScreenRecord current = (ScreenRecord) tracker.screens.get(stack.k);
        if (current == null) {
            return;
        }

        Object payload = new Bundle();
        ((Bundle) payload).putLong("id", current.id);
        ((Bundle) payload).putString("name", current.name);
        ((Bundle) payload).putString("referrer_name", current.referrerName);
        state.putBundle("com.google.app_measurement.screen_service", (Bundle) payload);
    }
}
