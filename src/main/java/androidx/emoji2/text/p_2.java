/*
 * One object serves as both a join-credential callback and a Runnable, and kind picks which entry
 * point does work: kind 6 only answers onJoinCredential and kind 7 only answers run. Any other
 * pairing of kind and method falls through the switch and does nothing.
 */
package androidx.emoji2.text;

import android.util.Log;

import app.game.JoinCredentialCallback;
import app.game.JoinTarget;

/**
 * Completion callback with nothing to show, chosen by kind: 6 the join-access prefetch when the
 * home screen resumes, 7 the server-list load after sign-in. Both only log.
 */
public final class p_2 implements JoinCredentialCallback, Runnable {
    public final Object context;
    public final int kind;
    public final boolean flag;

    public p_2(Object context, int kind, boolean flag) {
        this.context = context;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public final void onJoinCredential(boolean ok, JoinTarget target, String message) {
        switch (kind) {
            case 6:
                // A successful prefetch ignores target and message; a failed one adds the message
                // to the log line.
                Log.i("JoinCredentials", "prefetch " + (ok ? "ready" : "failed: " + message));
                return;
        }
    }

    @Override
    public final void run() {
        switch (kind) {
            case 7:
                // Nothing is handed back to the caller, so whoever posts this gets no signal
                // beyond the log.
                Log.i("ServerListLoader", "server list loaded after sign-in");
                return;
        }
    }
}
