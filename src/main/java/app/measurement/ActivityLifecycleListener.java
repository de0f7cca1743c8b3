/*
 * Keeps three kinds of owner in step with the app's activity lifecycle, choosing the owner's type
 * from kind on every callback. Kind 2 treats the owner as a BanSyncWatcher, kind 3 as a
 * ForceCrashWatcher, and other kinds except 1 as a ModPendingApplier, while kind 1 returns at
 * once. Resume records the activity as current and starts the owner's follow-up work. Pause and
 * destroy clear that record only when it still points to the same activity. Created, started,
 * stopped and save-state callbacks change no state.
 */
package app.measurement;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import app.game.BanSyncWatcher;
import app.game.ForceCrashWatcher;
import app.game.ModPendingApplier;
import app.ui.DelayedAction;
import com.calbetia.roleplay.game.GTASA;
import com.calbetia.roleplay.launcher.UpdateActivity;

public final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    // 2: ban sync, 3: force crash, other: pending mods
    public final int kind;

    /**
     * Cast on each callback to the type that kind selects, so a mismatched kind and owner pair
     * fails with ClassCastException at the first handled callback.
     */
    public final Object owner;

    @Override
    public final void onActivityCreated(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // For kind 3 and for the mod applier kinds, only identity-checked fields are touched here,
        // and kind 1 and other kinds return without work.
        switch (kind) {
            case 2: {
                BanSyncWatcher watcher = (BanSyncWatcher) owner;
                if (watcher.dialog != null) {
                    // The dialog is dismissed only when it belongs to the activity being
                    // destroyed; a failing dismiss is swallowed and the reference is dropped
                    // anyway.
                    if (activity == watcher.dialog.getOwnerActivity()) {
                        try {
                            watcher.dialog.dismiss();
                        } catch (Exception ignored) {
                        }
                        watcher.dialog = null;
                    }
                }
                // Identity check: if another activity was already recorded on resume, the
                // destroyed one must not clear it.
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
            case 2: {
                BanSyncWatcher watcher = (BanSyncWatcher) owner;
                if (watcher.currentActivity == activity) {
                    watcher.currentActivity = null;
                }
                break;
            }
            case 3: {
                ForceCrashWatcher watcher = (ForceCrashWatcher) owner;
                // Clears only when the paused activity is still the recorded one, so a newer
                // activity is not lost.
                if (watcher.activity == activity) {
                    watcher.activity = null;
                    break;
                }
                break;
            }
            case 1:
                return;
            default: {
                // Only pausing the GTASA activity clears started; pausing any other activity
                // leaves the flag unchanged.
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
            case 2: {
                BanSyncWatcher watcher = (BanSyncWatcher) owner;
                // The activity is recorded as current before any branch, so it stays set even when
                // the UpdateActivity path exits early.
                watcher.currentActivity = activity;
                // On UpdateActivity a visible dialog is dismissed and dropped, and neither a new
                // check nor the ban message runs.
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
                // When not banned and no logout is under way a check is scheduled; otherwise
                // control falls through to show the stored ban reason.
                if (!watcher.banned) {
                    if (!watcher.logoutInProgress) {
                        watcher.scheduleCheck();
                        break;
                    }
                }
                String reason = watcher.banReason;
                if (reason != null) {
                    // The reason is posted to the UI thread only for a non-null, non-finishing
                    // activity; a null reason leaves the ban path with no action.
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
                // foregroundActive makes only the first resume while it is false restart the
                // watchdog: removing queued copies of the task before posting leaves exactly one
                // pending run.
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
                // started becomes true only when GTASA resumes; any other resumed activity sets it
                // false and queues a task on the owner's executor.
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
    }

    @Override
    public final void onActivityStarted(Activity activity) {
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

    public ActivityLifecycleListener(int kind, Object host) {
        this.kind = kind;
        this.owner = host;
    }
}
