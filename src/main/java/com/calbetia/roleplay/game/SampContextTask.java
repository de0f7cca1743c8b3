/*
 * A Runnable that starts one of two join-password refresh calls on SAMP: mode 0 calls
 * refreshJoinPasswordForBoot, and every other mode calls requestJoinPasswordRefresh.
 */
package com.calbetia.roleplay.game;

import android.content.Context;

public final class SampContextTask implements Runnable {
    public final int mode;
    public final SAMP me;
    public final Context ctx;

    public SampContextTask(SAMP owner, Context context, int mode) {
        this.mode = mode;
        this.me = owner;
        this.ctx = context;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                me.refreshJoinPasswordForBoot();
                break;
            default:
                me.requestJoinPasswordRefresh();
                break;
        }
    }
}
