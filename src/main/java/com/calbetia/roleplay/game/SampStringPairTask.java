/*
 * A Runnable that passes two strings to SAMP's loading screen: mode 0 sends them as a status
 * update, and any other mode sends them to setLoadingFatal.
 */
package com.calbetia.roleplay.game;

public final class SampStringPairTask implements Runnable {
    public final int mode;
    public final SAMP me;
    public final String first;
    public final String second;

    public SampStringPairTask(SAMP owner, String first, String second, int mode) {
        this.mode = mode;
        this.me = owner;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                me.setLoadingStatus(first, second);
                break;
            default:
                me.setLoadingFatal(first, second);
                break;
        }
    }
}
