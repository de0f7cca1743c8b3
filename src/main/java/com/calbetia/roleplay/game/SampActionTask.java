/*
 * A Runnable that runs one no-argument SAMP UI action chosen by an integer mode, so callers can
 * post any of them as a task. Modes 0 and 12 show a short Toast with SAMP as the Context. Several
 * codes lead to the same call: 1 and 16 show loading, 4 and 5 show the edit object, and 11, 15 and
 * any unlisted code hide it.
 */
package com.calbetia.roleplay.game;

public final class SampActionTask implements Runnable {
    public final int mode;
    /**
     * Used both as the target of each call and as the Toast Context, so SAMP must be a Context.
     */
    public final SAMP me;

    public SampActionTask(SAMP owner, int mode) {
        this.mode = mode;
        this.me = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                android.widget.Toast.makeText(me, "Still joining \u2014 please wait", android.widget.Toast.LENGTH_SHORT).show();
                break;
            case 1:
                me.showLoadingScreen();
                break;
            case 2:
                me.yieldLoadingForAuth();
                break;
            case 3:
                me.hideLoadingScreen();
                break;
            case 4:
                me.showEditObject();
                break;
            case 5:
                me.showEditObject();
                break;
            case 6:
                me.clearTabStat();
                break;
            case 7:
                me.refreshTabWindow();
                break;
            case 8:
                me.showTabWindow();
                break;
            case 9:
                me.onDialogClosedFromUi();
                break;
            case 10:
                me.hideKeyboard();
                break;
            case 11:
                me.hideEditObject();
                break;
            case 12:
                android.widget.Toast.makeText(me, "Joining\u2026 please wait", android.widget.Toast.LENGTH_SHORT).show();
                break;
            case 13:
                me.showKeyboard();
                break;
            case 14:
                me.requestJoinPasswordRefresh();
                break;
            case 15:
                me.hideEditObject();
                break;
            case 16:
                me.showLoadingScreen();
                break;
            // Any code outside 0–16, negative included, hides the edit object instead of failing.
            default:
                me.hideEditObject();
                break;
        }
    }
}
