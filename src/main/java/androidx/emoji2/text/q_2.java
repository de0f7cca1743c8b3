/*
 * A Runnable whose behaviour depends only on its int kind. Kind 3 passes the current game activity
 * instance to CrashReporter.heartbeat, and every other kind returns at once.
 */
package androidx.emoji2.text;

import app.game.CrashReporter;

import com.calbetia.roleplay.game.SAMP;

/** Runnable chosen by kind. Kind 3 is CrashReporter's 15 s session heartbeat. */
public final class q_2 implements Runnable {
    /**
     * This is the only state, so one instance can be posted again and again with the same effect.
     */
    public final int kind;

    public q_2(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3: {
                // The heartbeat reposts itself; with no game activity there is nothing to beat for.
                SAMP samp = SAMP.getInstance();
                if (samp != null) {
                    CrashReporter.heartbeat(samp);
                }
                return;
            }
        }
    }
}
