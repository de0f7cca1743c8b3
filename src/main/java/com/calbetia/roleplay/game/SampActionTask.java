package com.calbetia.roleplay.game;

/**
 * Runs one argument-free SAMP action picked by mode, so a single class can be posted for every
 * action. Callers' mode numbers must keep matching these cases.
 */
public final class SampActionTask implements Runnable {
    public final int mode;
    public final SAMP me;

    public SampActionTask(SAMP owner, int mode) {
        this.mode = mode;
        this.me = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                SAMP.showStillJoiningToast(me);
                break;
            case 1:
                SAMP.onConnecting(me);
                break;
            case 2:
                SAMP.onConnectDenied(me);
                break;
            case 3:
                SAMP.onDisconnected(me);
                break;
            case 4:
                SAMP.updateEditObjectPanel(me);
                break;
            case 5:
                SAMP.revealEditObjectPanelLayer(me);
                break;
            case 6:
                SAMP.onDisconnectedInternal(me);
                break;
            case 7:
                SAMP.setDialogPageDeltaDelayed(me);
                break;
            case 8:
                SAMP.handleDialogDelta(me);
                break;
            case 9:
                SAMP.dismissHudDialog(me);
                break;
            case 10:
                SAMP.hideHudKeyboard(me);
                break;
            case 11:
                SAMP.maybeHideFullscreenEdit(me);
                break;
            case 12:
                SAMP.showJoiningNotice(me);
                break;
            case 13:
                SAMP.showHudKeyboard(me);
                break;
            case 14:
                SAMP.showJoinPasswordBootAd(me);
                break;
            case 15:
                SAMP.hideFullscreenEdit(me);
                break;
            case 16:
                SAMP.onConnectRestart(me);
                break;
            // Any mode outside 0 to 16, negatives included, hides the edit-object panel.
            default:
                SAMP.hideEditObjectPanel(me);
                break;
        }
    }
}
