/*
 * Handles the backend's answer for one join attempt, identified by session. An answer for a
 * session that is no longer current is logged and dropped, without running onDone. A usable answer
 * launches the game with the target's host, port and password. A refused answer, a null target or
 * a finishing activity runs onDone on the UI thread instead.
 */
package app.measurement;

import androidx.fragment.app.FragmentActivity;

import app.game.JoinCredentialCallback;
import app.game.JoinTarget;
import app.game.GameJoinUtils;
import app.game.LiveStreamStatus;

/** START join: with join access from the backend the game starts; without it onDone reports the failure. */
public final class JoinAccessCallback implements JoinCredentialCallback {
    public final long session;
    public final FragmentActivity activity;
    public final Runnable onDone;

    public JoinAccessCallback(long session, FragmentActivity activity, Runnable onDone) {
        this.session = session;
        this.activity = activity;
        this.onDone = onDone;
    }

    @Override
    public void onJoinCredential(boolean ok, JoinTarget target, String message) {
        if (!LiveStreamStatus.isCurrentSession(session)) {
            GameJoinUtils.logInfo("join access ignored \u2014 join not active");
            return;
        }
        if (ok && target != null && !activity.isFinishing()) {
            GameJoinUtils.launchSampWithBackend(target.port, session, activity, onDone, target.host, target.password);
            return;
        }
        GameJoinUtils.runOnUi(activity, onDone);
    }
}
