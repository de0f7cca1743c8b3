/*
 * Runnable whose kind picks the work: kind 0 invalidates the activity's menu, and any other kind
 * fetches update info on whatever thread runs it, then posts a task carrying the activity, 18 and
 * that info to AppUpdateChecker.mainHandler.
 */
package androidx.activity;

import androidx.fragment.app.FragmentActivity;

import app.game.AppUpdateChecker;
import app.game.UpdateInfo;

public final class b_2 implements Runnable {

    public final int k;
    public final FragmentActivity l;

    public b_2(FragmentActivity f, int kind) {
        this.k = kind;
        this.l = f;
    }

    @Override
    public final void run() {
        switch (k) {
            case 0 -> l.invalidateMenu();
            default -> {
                final UpdateInfo info = AppUpdateChecker.fetchUpdateInfo();
                AppUpdateChecker.mainHandler.post(new androidx.fragment.app.d_2(l, 18, info));
            }
        }
    }
}
