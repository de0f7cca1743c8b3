/*
 * Routes taps on the home screen's controls to one behaviour, chosen by the integer action code
 * given at construction. Codes 0, 1, 3 and 4 open activities. Code 5 and any other value swap the
 * settings or inventory fragment into the main container. Code 2 starts or cancels a game join.
 * The join path shares state with HomeFragment (last tap time, the retry and cancel flags, its
 * main-thread handler) and with LiveStreamStatus. It hands off to GameIntegrity.gatePlay with a
 * PlayGateTask callback, plus a delayed PlayGateTask timeout that shares the same boolean array.
 */
package app.fragments;

import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.launcher.MainActivity;
import com.calbetia.roleplay.launcher.ModeSelectActivity;
import com.calbetia.roleplay.launcher.NotificationsActivity;
import com.calbetia.roleplay.launcher.PlayerProfileActivity;
import com.calbetia.roleplay.launcher.SuggestionsActivity;

import app.game.GameJoinUtils;
import app.game.LiveStreamStatus;
import app.game.GameIntegrity;

public final class HomeClickListener implements View.OnClickListener {
    public final HomeFragment fragment;
    /**
     * Selects the branch in onClick: 0 through 5 are named cases, and every other value opens the
     * inventory.
     */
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
                f.startActivity(new Intent(f.requireContext(), NotificationsActivity.class));
                break;
            case 1:
                Fragment f1 = fragment;
                f1.startActivity(new Intent(f1.requireContext(), SuggestionsActivity.class));
                break;
            case 2:
                // A tap can arrive after the fragment is detached, and requireContext and
                // requireActivity below would throw then.
                if (!fragment.isAdded()) {
                    return;
                }
                // Ignore taps that follow each other too quickly
                long now = SystemClock.elapsedRealtime();
                // Only accepted taps update lastTapTime. With taps at 1000, 1300 and 1600 ms, the
                // second is dropped (300 < 400), and the third passes because its gap is still
                // measured from 1000.
                if (now - fragment.lastTapTime < 400L) {
                    return;
                }
                fragment.lastTapTime = now;
                // While a session is active, the same START tap cancels it instead of starting a
                // second join.
                if (LiveStreamStatus.active) {
                    GameJoinUtils.logInfo("START tap — cancel join");
                    fragment.cancelJoin();
                    break;
                }
                // Clears leftover flags and every pending handler callback (timeouts, delayed
                // resets) from an earlier attempt, so none of them act on the new session.
                fragment.joinRetrying = false;
                fragment.joinCancelled = false;
                fragment.handler.removeCallbacksAndMessages(null);
                LiveStreamStatus.startSession();
                LiveStreamStatus.updateStatus("Checking game files...", "Please wait");
                GameJoinUtils.logJoinState(fragment.requireContext(), "START tapped");
                fragment.refreshStartButton();
                // Captured now so the gate callback and the timeout can later check with
                // isCurrentSession that this is still the session they belong to.
                long sessionId = LiveStreamStatus.sessionId;
                // One-element array shared by the success callback and the 12 s timeout, so the
                // timeout can see whether the gate already let the join through.
                boolean[] joinRequested = {false};
                try {
                    GameIntegrity.gatePlay(
                            fragment.requireActivity(),
                            new PlayGateTask(fragment, joinRequested, sessionId, 2));
                } catch (Throwable t) {
                    // If the gate throws, the status shows files not ready and the button is reset
                    // after 2.5 s. The 12 s timeout below is not scheduled in this case.
                    Log.e("HomeFragment", "gatePlay crash", t);
                    LiveStreamStatus.setStatus("Game files not ready", "Finish downloading first");
                    fragment.refreshStartButton();
                    fragment.handler.postDelayed(new HomeRefreshTask(fragment, 0), 2500L);
                    break;
                }
                // After 12 s, PlayGateTask action 0 reports a stall unless the gate's success
                // callback has already set joinRequested.
                fragment.handler.postDelayed(new PlayGateTask(fragment, joinRequested, sessionId, 0), 12000L);
                break;
            case 3:
                Fragment f2 = fragment;
                f2.startActivity(new Intent(f2.requireContext(), ModeSelectActivity.class));
                break;
            case 4:
                Fragment f3 = fragment;
                f3.startActivity(new Intent(f3.requireContext(), PlayerProfileActivity.class));
                break;
            case 5:
                Fragment f4 = fragment;
                // The swap happens only when the host is MainActivity; with any other host the tap
                // has no effect.
                if (f4.getActivity() instanceof MainActivity) {
                    FragmentManager fm = ((MainActivity) f4.getActivity()).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, 0, 0);
                    fragmentTransaction.replace(R.id.fragmentContainer, new SettingsFragment());
                    fragmentTransaction.commit();
                    return;
                }
                return;
            // HomeFragment passes 6 for the inventory button. Any code not matched above ends up
            // here and replaces the container the same way as settings.
            default:
                Fragment f5 = fragment;
                if (f5.getActivity() instanceof MainActivity) {
                    FragmentManager fm = ((MainActivity) f5.getActivity()).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, 0, 0);
                    fragmentTransaction.replace(R.id.fragmentContainer, new InventoryFragment());
                    fragmentTransaction.commit();
                    return;
                }
                return;
        }
    }
}
