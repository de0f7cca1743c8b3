/*
 * Runnable that acts on a LoadingScreen in one of three modes chosen by kind. Mode 0 cancels
 * pending work, clears the connecting state, fully hides the root view and then reapplies window
 * flags. Mode 1 shows the overlay, and any other value does a lighter hide. Both hide modes
 * swallow any Throwable, so a failure just stops at that step and leaves the screen as it was.
 */
package app.hud;

import android.os.Handler;
import android.view.View;

public final class DismissTask implements Runnable {
    /**
     * 0 is a full dismiss, 1 shows the overlay, and anything else is the lighter dismiss.
     */
    public final int kind;
    public final LoadingScreen owner;

    public DismissTask(LoadingScreen loadingScreen, int i) {
        this.kind = i;
        this.owner = loadingScreen;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                LoadingScreen loadingScreen = this.owner;
                Handler handler = loadingScreen.mainHandler;
                View view = loadingScreen.rootView;
                try {
                    // Removes the queued hideTask and also every callback or message posted with
                    // the loading screen as its token, so work tied to the screen does not run
                    // after dismissal. Both removals only happen when hideTask is set.
                    JoinStatusTask runnable = loadingScreen.hideTask;
                    if (runnable != null) {
                        handler.removeCallbacks(runnable);
                        handler.removeCallbacksAndMessages(loadingScreen);
                    }
                    loadingScreen.updateConnecting(false);
                    if (view != null) {
                        view.setClickable(false);
                        view.setFocusable(false);
                        // Clearing the animation, elevation and translation Z before GONE leaves
                        // no running animation or raised layer on the hidden view. Window flags
                        // are reapplied only when a root view exists.
                        view.clearAnimation();
                        view.setVisibility(8);
                        view.setElevation(0.0f);
                        view.setTranslationZ(0.0f);
                        loadingScreen.applyWindowFlags();
                        return;
                    }
                    return;
                } catch (Throwable th) {
                    return;
                }
            case 1:
                this.owner.showOverlay();
                return;
            default:
                LoadingScreen loadingScreen2 = this.owner;
                View view2 = loadingScreen2.rootView;
                try {
                    JoinStatusTask runnable2 = loadingScreen2.hideTask;
                    if (runnable2 != null) {
                        // Unlike mode 0, only hideTask is removed here; callbacks posted with the
                        // screen as token stay queued, and animation and elevation are left
                        // untouched.
                        loadingScreen2.mainHandler.removeCallbacks(runnable2);
                    }
                    loadingScreen2.updateConnecting(false);
                    if (view2 != null) {
                        view2.setClickable(false);
                        view2.setFocusable(false);
                        view2.setVisibility(8);
                        return;
                    }
                    return;
                } catch (Throwable th2) {
                    return;
                }
        }
    }
}
