/*
 * Runnable for the file-check gate in front of a join. HomeClickListener creates it with the
 * shared joinRequested flag and the session id. Action 2 sets the flag, shows a join-access
 * status, calls GameJoinUtils.joinDefaultAndPlay and posts a JoinWatchdogTask for 8 s later.
 * Actions 0 and 1 act only while the flag is unset, the fragment is added, the session is current
 * and no join is pending. In that case they show a wait message and reset the button 3.5 s later.
 */
package app.fragments;

import com.calbetia.roleplay.launcher.UpdateService;

import app.game.GameJoinUtils;
import app.game.LiveStreamStatus;
import app.game.GameIntegrity;

public final class PlayGateTask implements Runnable {
    public final HomeFragment fragment;
    public final boolean[] joinRequested;
    public final long launchId;
    public final int action;

    public PlayGateTask(HomeFragment fragment, boolean[] joinRequested, long launchId, int action) {
        this.fragment = fragment;
        this.joinRequested = joinRequested;
        this.launchId = launchId;
        this.action = action;
    }

    // actions 0 and 1 are timeouts while the file gate has not let the join through; 2 is the gate's success callback
    @Override
    public final void run() {
        switch (action) {
            case 0:
                if (!joinRequested[0] && fragment.isAdded() && LiveStreamStatus.isCurrentSession(launchId)
                        && !LiveStreamStatus.joinPending) {
                    // If files are still being verified at the 12 s mark, action 1 waits another
                    // 90 s, giving 102 s after the tap before the wait message appears.
                    if (GameIntegrity.verifying) {
                        fragment.handler.postDelayed(new PlayGateTask(fragment, joinRequested, launchId, 1), 90000L);
                    } else {
                        LiveStreamStatus.setStatus(UpdateService.isDownloadActive()
                                        ? "Downloading game files"
                                        : "Downloading game files",
                                "Wait, then tap START");
                        fragment.refreshStartButton();
                        fragment.handler.postDelayed(new HomeRefreshTask(fragment, 0), 3500L);
                    }
                }
                return;
            case 1:
                if (!joinRequested[0] && fragment.isAdded() && LiveStreamStatus.isCurrentSession(launchId)
                        && !LiveStreamStatus.joinPending) {
                    // At the final check, an ongoing verify or download only changes the wording.
                    // Both branches reset START 3.5 s later.
                    if (GameIntegrity.verifying || UpdateService.isDownloadActive()) {
                        LiveStreamStatus.setStatus("Checking / downloading files",
                                "Wait, then tap START");
                        fragment.refreshStartButton();
                        fragment.handler.postDelayed(new HomeRefreshTask(fragment, 0), 3500L);
                    } else {
                        LiveStreamStatus.setStatus("Downloading game files",
                                "Wait, then tap START");
                        fragment.refreshStartButton();
                        fragment.handler.postDelayed(new HomeRefreshTask(fragment, 0), 3500L);
                    }
                }
                return;
            default:
                // The flag is set before the liveness check, so a pending timeout stays silent
                // even when this callback arrives after detach or a session change.
                joinRequested[0] = true;
                if (!fragment.isAdded() || !LiveStreamStatus.isCurrentSession(launchId)) {
                    return;
                }
                LiveStreamStatus.updateStatus("Getting join access...", "Please wait");
                fragment.refreshStartButton();
                // JoinWatchdogTask action 0 is the callback for joinDefaultAndPlay, and action 1,
                // posted below, checks 8 s later whether the game actually opened.
                GameJoinUtils.joinDefaultAndPlay(fragment.requireActivity(), new JoinWatchdogTask(fragment, launchId, 0));
                fragment.handler.postDelayed(
                        new JoinWatchdogTask(fragment, LiveStreamStatus.sessionId, 1),
                        8000L);
                break;
        }
    }
}
