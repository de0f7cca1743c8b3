/*
 * The activity's forceLaunch and launchReady flags form a two-way join. Kind 0 sets the first,
 * kind 1 sets the second, and whichever runs second calls fetchRemoteConfig. Kind 2 skips the join
 * and routes straight away.
 */
package callbacks;

import com.calbetia.roleplay.launcher.SplashActivity;

/**
 * Splash steps. Kind 1: the 3 s minimum display is over. Kind 0: the update service gate is done
 * (answer, 6 s fallback or no service). The online check starts once both have happened. Kind 2:
 * the game-file gate passed, route by session.
 */
public final class SplashStepRunnable implements Runnable {
    public final SplashActivity activity;
    public final int kind;

    public SplashStepRunnable(SplashActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        SplashActivity a = activity;
        switch (kind) {
            case 0:
                // Kind 0 can be posted more than once, by the answer and by the fallback. Only the
                // first run counts, so the fetch is not started twice from this side.
                if (a.forceLaunch) {
                    return;
                }
                a.forceLaunch = true;
                if (a.launchReady) {
                    a.fetchRemoteConfig();
                }
                return;
            case 1:
                a.launchReady = true;
                if (a.forceLaunch) {
                    a.fetchRemoteConfig();
                }
                return;
            default:
                SplashActivity.checkSessionAndRoute(a);
        }
    }
}
