/*
 * Runnable for the join stage. Each action does nothing when the fragment is detached or launchId
 * is not the current LiveStreamStatus session. PlayGateTask passes action 0 as the callback to
 * GameJoinUtils.joinDefaultAndPlay and posts action 1 as an 8 s watchdog. Action 0 shows a
 * join-failed status and toast and resets after 2.5 s. Action 1 may retry once through
 * joinDefaultAndPlay with action 2 as its callback, and action 2 shows the toast and resets at
 * once.
 */
package app.fragments;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.calbetia.roleplay.game.SAMP;

import app.game.GameJoinUtils;
import app.game.LiveStreamStatus;

public final class JoinWatchdogTask implements Runnable {
    public final HomeFragment fragment;
    public final long launchId;
    public final int action;

    public JoinWatchdogTask(HomeFragment fragment, long launchId, int action) {
        this.fragment = fragment;
        this.launchId = launchId;
        this.action = action;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                if (!fragment.isAdded() || !LiveStreamStatus.isCurrentSession(launchId)) {
                    return;
                }
                LiveStreamStatus.setStatus("Join failed", "Tap START to try again");
                fragment.refreshStartButton();
                Toast.makeText(fragment.requireContext(), "نەتوانرا بچیتە ناو سێرڤەر — دووبارە هەوڵ بدە", Toast.LENGTH_LONG)
                        .show();
                fragment.handler.postDelayed(new HomeRefreshTask(fragment, 0), 2500L);
                break;
            case 1:
                if (!fragment.isAdded() || !LiveStreamStatus.isCurrentSession(launchId)) {
                    return;
                }
                // Only one retry per session: joinRetrying is set before retrying and is cleared
                // only by a new tap, cancelJoin or resetStartButton.
                if (fragment.joinRetrying) {
                    return;
                }
                // The log text marks joinPending as the game launch having already been issued, so
                // a retry here is skipped.
                if (LiveStreamStatus.joinPending) {
                    GameJoinUtils.logInfo("join watchdog skip — SAMP launch already issued");
                    return;
                }
                boolean sampAlive = false;
                try {
                    Activity sampInTask = SAMP.getInstance();
                    sampAlive = sampInTask != null && !sampInTask.isFinishing() && !sampInTask.isDestroyed();
                } catch (Throwable ignored) {
                }
                // A live, non-finishing, non-destroyed SAMP instance counts as launched. Setting
                // joinPending makes later checks skip too.
                if (sampAlive) {
                    GameJoinUtils.logInfo("join watchdog skip — SAMP already in task");
                    LiveStreamStatus.joinPending = true;
                    return;
                }
                FragmentActivity activity = fragment.getActivity();
                // The retry runs only while the host activity has window focus; otherwise the
                // watchdog returns without changing the status.
                if (activity == null || activity.isFinishing() || !activity.hasWindowFocus()) {
                    return;
                }
                fragment.joinRetrying = true;
                Log.w("HomeFragment", "join watchdog — game did not open, retrying");
                GameJoinUtils.logWarn("join watchdog — SAMP did not open, retrying");
                GameJoinUtils.joinDefaultAndPlay(activity, new JoinWatchdogTask(fragment, launchId, 2));
                break;
            // The retry's callback, action 2, gives no second retry; it shows the failure toast
            // and resets immediately.
            default:
                if (!fragment.isAdded() || !LiveStreamStatus.isCurrentSession(launchId)) {
                    return;
                }
                Toast.makeText(fragment.requireContext(), "نەتوانرا بچیتە ناو سێرڤەر — دووبارە هەوڵ بدە", Toast.LENGTH_LONG)
                        .show();
                fragment.resetStartButton();
                break;
        }
    }
}
