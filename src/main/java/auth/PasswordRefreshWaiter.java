/*
 * A monitor handoff: the waiting thread and this callback share the done array and the lock
 * object. The result is written and the waiter is woken inside one synchronized block, so the
 * waiter sees the value once it wakes.
 */
package auth;

import android.content.Context;

import app.game.JoinCredentialCallback;
import app.game.JoinTarget;

import com.calbetia.roleplay.game.SAMP;

/**
 * Callback of the join password refresh the engine asks for (SAMP.requestJoinPasswordRefresh): it
 * records whether a fresh password came (done[0]) and wakes the thread waiting on lock.
 */
public final class PasswordRefreshWaiter implements JoinCredentialCallback {
    public final SAMP samp;
    public final Context context;
    public final boolean[] done;
    public final Object lock;

    public PasswordRefreshWaiter(SAMP samp, Context context, boolean[] done, Object lock) {
        this.samp = samp;
        this.context = context;
        this.done = done;
        this.lock = lock;
    }

    @Override
    public final void onJoinCredential(boolean ok, JoinTarget target, String message) {
        synchronized (lock) {
            // Written while holding lock, so the waiter reads it after reacquiring the monitor;
            // notifyAll wakes every thread waiting on lock.
            done[0] = ok;
            lock.notifyAll();
        }
    }
}
