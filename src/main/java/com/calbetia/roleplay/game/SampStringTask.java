/*
 * A Runnable that passes one string to SAMP unchanged: mode 0 sends it to the one-argument
 * setLoadingStatus, and any other mode sends it to AddToChatInput.
 */
package com.calbetia.roleplay.game;

public final class SampStringTask implements Runnable {
    public final int mode;
    public final SAMP me;
    public final String json;

    public SampStringTask(SAMP owner, String payloadJson, int mode) {
        this.mode = mode;
        this.me = owner;
        this.json = payloadJson;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                me.setLoadingStatus(json);
                break;
            default:
                me.AddToChatInput(json);
                break;
        }
    }
}
