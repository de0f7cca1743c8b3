package app.launcher.callbacks;

import app.game.ModPendingApplier;
import app.game.PostDownloadGate;

/**
 * Small runnable bundle selected by {@code action}:
 *
 *   action 0 — nothing (used as an empty completion callback)
 *   action 1 — nothing
 *   action 2 — clear the mod-pending state
 *   action 3 — release PostDownloadGate.relaunchLatch
 *   other    — nothing
 */
public final class FlagResetRunnable implements Runnable {
    public final int action;

    public FlagResetRunnable(int action) {
        this.action = action;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                // Actions 0, 1 and any unknown value do nothing, so this can be passed wherever a
                // callback is required but no work is wanted.
                break;
            case 1:
                break;
            case 2:
                ModPendingApplier.state.setEnabled(false);
                break;
            case 3:
                PostDownloadGate.relaunchLatch.set(false);
                break;
            default:
                break;
        }
    }
}
