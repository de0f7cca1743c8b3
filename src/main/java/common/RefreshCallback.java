/*
 * A JoinCredentialCallback whose whole effect is one log line: an info line when the refresh
 * succeeded, or a warning carrying the message when it did not.
 */
package common;

import android.content.Context;

import app.game.JoinCredentialCallback;
import app.game.JoinTarget;
import app.game.GameJoinUtils;

import com.calbetia.roleplay.game.SAMP;

/**
 * Kind 12: callback of the join password refresh SAMP starts at boot, so the engine finds a fresh
 * password (JoinCredentials keeps it); the result is only logged.
 */
public final class RefreshCallback implements JoinCredentialCallback {
    public final SAMP samp;
    public final int kind;
    public final Context context;

    public RefreshCallback(SAMP samp, int kind, Context context) {
        this.samp = samp;
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void onJoinCredential(boolean ok, JoinTarget target, String message) {
        // The message is appended only on failure. By Java string concatenation, a null message
        // prints as the text null.
        if (ok) {
            GameJoinUtils.logInfo("join password refreshed at boot");
        } else {
            GameJoinUtils.logWarn("join password refresh at boot failed: " + message);
        }
    }
}
