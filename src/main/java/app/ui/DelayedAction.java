/*
 * A Runnable whose behaviour and target type are fixed by kind; any kind other than 0 or 3 does
 * nothing. Kind 3 posts itself again on the fragment's handler, forming a one-second loop that
 * ends on its own.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import app.fragments.HomeFragment;
import app.game.ForceCrashWatcher;
import app.game.LiveStreamStatus;

import com.calbetia.roleplay.R;

/**
 * Runnable chosen by kind. Kind 0 runs ForceCrashWatcher's check once more when the first screen
 * comes up. Kind 3 is the home screen's join status refresher: while a join is active it shows the
 * elapsed time on START and the status line, and runs again a second later.
 */
public final class DelayedAction implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((ForceCrashWatcher) target).check();
                return;
            case 3: {
                HomeFragment fragment = (HomeFragment) target;
                View root = fragment.getView();
                // The loop stops at the first tick after the join ends, the fragment is detached
                // or its view is gone. Nothing is posted again in that case, so no further ticks
                // run.
                if (!LiveStreamStatus.active || !fragment.isAdded() || root == null) {
                    return;
                }
                TextView startLabel = root.findViewById(R.id.txtStartLabel);
                if (startLabel != null) {
                    startLabel.setText(LiveStreamStatus.formatElapsed());
                }
                HomeFragment.updateJoinStatus(root);
                // The same instance is reposted, so each started refresher stays a single chain of
                // ticks.
                fragment.handler.postDelayed(this, 1000L);
                return;
            }
        }
    }
}
