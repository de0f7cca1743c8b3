/*
 * Posts SAMP UI state changes as a Runnable. The mode fixed at construction picks which static
 * SAMP helper runs on the owner.
 */
package com.calbetia.roleplay.game;

/**
 * Modes 0 and 1 show and hide the HUD keyboard. Any other mode clears the HUD dialog visibility.
 */
public final class UiStateTask implements Runnable {
    public final int mode;
    public final SAMP me;

    public UiStateTask(SAMP owner, int mode) {
        this.mode = mode;
        this.me = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                SAMP.setKeyboardVisible(me, true);
                break;
            case 1:
                SAMP.setKeyboardVisible(me, false);
                break;
            default:
                // Any mode other than 0 or 1 (for example 2) ends up here.
                SAMP.clearDialogVisible(me);
                break;
        }
    }
}
