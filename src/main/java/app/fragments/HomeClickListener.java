package app.fragments;

import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.launcher.MainActivity;
import com.calbetia.roleplay.launcher.ModeSelectActivity;
import com.calbetia.roleplay.launcher.NotificationsActivity;
import com.calbetia.roleplay.launcher.PlayerProfileActivity;
import com.calbetia.roleplay.launcher.SuggestionsActivity;

import app.game.GameIntegrity;
import app.game.GameJoinUtils;
import app.game.LiveStreamStatus;

/**
 * One listener class for all home buttons. Action 0 opens notifications, 1 suggestions, 2 is
 * START, 3 mode select, 4 profile, 5 settings, and any other value inventory.
 */
public final class HomeClickListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final int action;

    public HomeClickListener(HomeFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                Fragment f = fragment;
                f.startActivity(new Intent(f.I(), NotificationsActivity.class));
                break;
            case 1:
                Fragment f1 = fragment;
                f1.startActivity(new Intent(f1.I(), SuggestionsActivity.class));
                break;
            case 2:
                if (!fragment.n()) {
                    return;
                }
                // Ignore taps that follow each other too quickly
                long now = SystemClock.elapsedRealtime();
                // E.g. taps at 1000 ms and 1300 ms: only the first counts, and the next one is
                // accepted from 1400 ms on.
                if (now - fragment.lastTapTime < 400L) {
                    return;
                }
                fragment.lastTapTime = now;
                // A tap while a join runs cancels it instead of starting a second one.
                if (LiveStreamStatus.active) {
                    GameJoinUtils.logInfo("START tap — cancel join");
                    fragment.cancelJoin();
                    break;
                }
                fragment.joinRetrying = false;
                fragment.joinCancelled = false;
                // Drops the timers of an earlier attempt before the new session starts, so they
                // cannot overwrite the new status.
                fragment.handler.removeCallbacksAndMessages(null);
                LiveStreamStatus.startSession();
                LiveStreamStatus.updateStatus("Checking game files...", "Please wait");
                GameJoinUtils.logJoinState(fragment.I(), "START tapped");
                fragment.refreshStartButton();
                // Read after startSession, so the tasks below carry this tap's session.
                long sessionId = LiveStreamStatus.sessionId;
                boolean[] joinRequested = {false};
                try {
                    GameIntegrity.gatePlay(
                            fragment.H(),
                            new PlayGateTask(fragment, joinRequested, sessionId, 2));
                } catch (Throwable t) {
                    Log.e("HomeFragment", "gatePlay crash", t);
                    LiveStreamStatus.setStatus("Game files not ready", "Finish downloading first");
                    fragment.refreshStartButton();
                    fragment.handler.postDelayed(new HomeRefreshTask(fragment, 0), 2500L);
                    break;
                }
                // Posted only once gatePlay has returned. It fires after 12 s unless the gate
                // succeeded first.
                fragment.handler.postDelayed(new PlayGateTask(fragment, joinRequested, sessionId, 0), 12000L);
                break;
            case 3:
                Fragment f2 = fragment;
                f2.startActivity(new Intent(f2.I(), ModeSelectActivity.class));
                break;
            case 4:
                Fragment f3 = fragment;
                f3.startActivity(new Intent(f3.I(), PlayerProfileActivity.class));
                break;
            case 5:
                Fragment f4 = fragment;
                // Settings and inventory open only when the host is MainActivity; otherwise the
                // tap does nothing.
                if (f4.g() instanceof MainActivity) {
                    FragmentManager fm = ((MainActivity) f4.g()).getSupportFragmentManager();
                    BackStackRecord fragmentTransaction = new BackStackRecord(fm);
                    fragmentTransaction.b = R.anim.enter;
                    fragmentTransaction.c = R.anim.exit;
                    fragmentTransaction.d = 0;
                    fragmentTransaction.e = 0;
                    fragmentTransaction.h(new SettingsFragment());
                    fragmentTransaction.d(false);
                    return;
                }
                return;
            default:
                Fragment f5 = fragment;
                if (f5.g() instanceof MainActivity) {
                    FragmentManager fm2 = ((MainActivity) f5.g()).getSupportFragmentManager();
                    BackStackRecord fragmentTransaction2 = new BackStackRecord(fm2);
                    fragmentTransaction2.b = R.anim.enter;
                    fragmentTransaction2.c = R.anim.exit;
                    fragmentTransaction2.d = 0;
                    fragmentTransaction2.e = 0;
                    fragmentTransaction2.h(new InventoryFragment());
                    fragmentTransaction2.d(false);
                    return;
                }
                return;
        }
    }
}
