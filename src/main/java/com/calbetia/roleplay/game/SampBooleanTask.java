/*
 * A Runnable carrying one boolean into one of four SAMP or overlay calls chosen by mode; mode 3
 * and any unlisted code go to setRadialOverlayActive.
 */
package com.calbetia.roleplay.game;

import app.hud.ChatPanelRunnable;

public final class SampBooleanTask implements Runnable {
    public final int mode;
    public final SAMP me;
    public final boolean val;

    public SampBooleanTask(SAMP owner, boolean value, int mode) {
        this.mode = mode;
        this.me = owner;
        this.val = value;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                SAMP.getOverlay(me).setChatVisible(val);
                break;
            case 1:
                // true maps to ChatPanelRunnable code 6 and false to 7, run right away on the
                // current thread instead of being posted.
                new ChatPanelRunnable(SAMP.getOverlay(me), val ? 6 : 7).run();
                break;
            case 2:
                me.finishPasswordRefresh(val);
                break;
            default:
                me.setRadialOverlayActive(val);
                break;
        }
    }
}
