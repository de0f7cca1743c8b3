/*
 * Runnables that keep the update screen moving, with the job picked by action. Action 0 sends a
 * heartbeat every 750 ms on mainHandler while updateMode is 2 or 3. Actions 1 and the default are
 * updateMode 2 watchdogs that re-post themselves on watchdogHandler every 8000 ms. Both watchdogs
 * share activity.retryCount and leave through completePostDownload, either once GameJoinUtils
 * reports the game installed or when the count runs out. They stop silently once
 * postDownloadStarted is set, install permission is awaited or the mode leaves 2.
 */
package app.launcher.callbacks;

import android.util.Log;

import com.calbetia.roleplay.launcher.UpdateActivity;
import com.calbetia.roleplay.launcher.UpdateService;

import app.game.GameJoinUtils;

/** Heartbeat and watchdog runnables for the update screen. */
public final class UpdateWatchdogRunnable implements Runnable {
    public final int action; // 0 heartbeat, 1 download-complete watchdog, otherwise completion watchdog
    public final UpdateActivity activity;

    public UpdateWatchdogRunnable(UpdateActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // The heartbeat stops re-posting for good once the screen finishes, install
                // permission is awaited, or the mode is neither 2 nor 3.
                if (activity.isFinishing() || activity.awaitingInstallPermission) {
                    return;
                }
                if (activity.updateMode == 3
                        || activity.updateMode == 2) {
                    activity.sendHeartbeat();
                    activity.mainHandler.postDelayed(this, 750L);
                }
                break;
            case 1:
                // Unlike the default watchdog, this one also stops when the activity is destroyed.
                if (activity.isFinishing() || activity.isDestroyed()
                        || activity.postDownloadStarted
                        || activity.awaitingInstallPermission
                        || activity.updateMode != 2) {
                    return;
                }
                if (GameJoinUtils.isGameInstalled()) {
                    Log.e("UpdateActivity", "HARD ESCAPE — core files ready");
                    activity.completePostDownload();
                    return;
                }
                // The increment runs only while a download is active. An inactive download skips
                // straight to the checks below without raising the count here.
                if (UpdateService.isDownloadActive() && ++activity.retryCount < 8) {
                    Log.w("UpdateActivity", "100% UI but download still running — stay");
                    activity.watchdogHandler.postDelayed(this, 8000L);
                    return;
                }
                if (GameJoinUtils.isGameInstalled()) {
                    Log.e("UpdateActivity", "HARD ESCAPE from download screen at 100%");
                    activity.completePostDownload();
                    return;
                }
                // retryCount can rise twice in one pass. At 7 with the download active, the first
                // check makes it 8 and fails, then this one makes it 9 and waits again. The next
                // pass reaches 10 and gives up.
                if (++activity.retryCount < 10) {
                    Log.w("UpdateActivity", "100% UI but core files not ready — stay");
                    activity.watchdogHandler.postDelayed(this, 8000L);
                } else {
                    Log.e("UpdateActivity", "Download stalled — asking user to close and reopen");
                    // Giving up still calls completePostDownload, the same exit used on success.
                    activity.completePostDownload();
                }
                break;
            default:
                if (activity.isFinishing()
                        || activity.postDownloadStarted
                        || activity.awaitingInstallPermission
                        || activity.updateMode != 2) {
                    return;
                }
                // Same order as action 1, written as one chain: installed, still downloading below
                // 8, installed again, below 10, then give up.
                if (GameJoinUtils.isGameInstalled()) {
                    Log.w("UpdateActivity", "watchdog: core ready — leave");
                    activity.completePostDownload();
                } else {
                    if (UpdateService.isDownloadActive() && ++activity.retryCount < 8) {
                        Log.w("UpdateActivity", "watchdog: still downloading — stay");
                        activity.watchdogHandler.postDelayed(this, 8000L);
                    } else if (GameJoinUtils.isGameInstalled()) {
                        Log.w("UpdateActivity", "Completion watchdog — leaving download screen");
                        activity.completePostDownload();
                    } else if (++activity.retryCount < 10) {
                        Log.w("UpdateActivity", "watchdog: core not ready — stay");
                        activity.watchdogHandler.postDelayed(this, 8000L);
                    } else {
                        Log.e("UpdateActivity", "Download stalled — asking user to close and reopen");
                        activity.completePostDownload();
                    }
                }
                break;
        }
    }
}
