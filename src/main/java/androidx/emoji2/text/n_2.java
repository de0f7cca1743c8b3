/*
 * Wraps one deferred call as a Runnable: the constructor stores three untyped arguments and an int
 * kind, and run() casts them to the types that kind expects. Only kind 8 does anything; every
 * other kind returns at once.
 */
package androidx.emoji2.text;

import android.app.Activity;

import app.game.BanSyncWatcher;

/**
 * Runnable chosen by kind. Kind 8 shows the ban notice with its reason on the given activity
 * (BanSyncWatcher keeps it in its dialog field and dismisses it when that activity goes away).
 */
public final class n_2 implements Runnable {
    /**
     * For kind 8, first is the BanSyncWatcher, second the Activity the notice is shown on and
     * third the reason text; a wrong type fails with ClassCastException inside run().
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public n_2(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 8:
                ((BanSyncWatcher) first).showBanDialog((Activity) second, (String) third);
                return;
        }
    }
}
