/*
 * Runnable posted by UpdateActivity, with the job picked by action. Action 0 restarts the update
 * screen in forced APK mode, and 1 shows the restart prompt. Any other value re-sends the update
 * start request when the APK download shows no visible progress.
 */
package app.launcher.callbacks;

import android.content.Intent;
import android.util.Log;
import android.widget.ProgressBar;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.launcher.UpdateActivity;

/** Runnables posted by the update activity (restart in APK update mode, restart prompt, download retry). */
public final class UpdateRunnable implements Runnable {
    public final int action;
    public final UpdateActivity activity;

    public UpdateRunnable(UpdateActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: // Restart the update screen in forced APK update mode
                // The runnable can run after the activity is finishing or destroyed, so the
                // restart is skipped in that case.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    Intent retryIntent = new Intent(activity, UpdateActivity.class);
                    // The new screen gets GameUpdate mode with forceApkUpdate true and launchGame
                    // false. The current screen finishes so only one update screen remains.
                    retryIntent.putExtra("mode", "GameUpdate");
                    retryIntent.putExtra("forceApkUpdate", true);
                    retryIntent.putExtra("launchGame", false);
                    activity.startActivity(retryIntent);
                    activity.finish();
                }
                break;
            case 1: // Prompt before restarting
                activity.showRestartPrompt();
                break;
            default: // APK download retry
                // Acts only in updateMode 3 on a screen that is not finishing.
                if (activity.isFinishing() || activity.updateMode != 3) {
                    break;
                }
                final ProgressBar progressBar = activity.findViewById(R.id.download_progress);
                // An indeterminate bar, or progress of 0 or below, counts as no progress. Without
                // a serviceMessenger nothing is re-sent.
                if (progressBar != null && (progressBar.isIndeterminate() || progressBar.getProgress() <= 0)
                        && activity.serviceMessenger != null) {
                    Log.w("UpdateActivity", "APK progress still 0 — re-sending start");
                    // gameMessageSent is cleared before sendUpdateRequest so that the start
                    // message goes out again.
                    activity.gameMessageSent = false;
                    activity.sendUpdateRequest();
                }
                break;
        }
    }
}
