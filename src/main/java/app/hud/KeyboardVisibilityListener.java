package app.hud;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * {@link ViewTreeObserver.OnGlobalLayoutListener} that hides the speedometer when the on-screen
 * keyboard opens. The keyboard height is {@code rootHeight - visible.bottom};
 * the keyboard counts as open when that height in dp reaches
 * {@link #keyboardThreshold}.
 */
public final class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final HudOverlay owner;
    public final View anchorView;
    /** Last observed keyboard state. */
    public boolean wasOpen;
    public final int keyboardThreshold;
    public final Rect visibleFrame;

    public KeyboardVisibilityListener(HudOverlay owner, View anchorView) {
        this.owner = owner;
        this.anchorView = anchorView;
        this.wasOpen = false;
        // The threshold is in dp, so it does not depend on screen density.
        this.keyboardThreshold = 148;
        this.visibleFrame = new Rect();
    }

    @Override
    public final void onGlobalLayout() {
        View anchor = this.anchorView;
        Rect frame = this.visibleFrame;
        // The same Rect is reused on every layout pass.
        anchor.getWindowVisibleDisplayFrame(frame);
        HudOverlay hc = this.owner;
        // Keyboard height in pixels, converted to dp.
        int keyboardHeightDp = (int) ((anchor.getRootView().getHeight() - frame.bottom)
                / hc.activity.getResources().getDisplayMetrics().density);
        boolean isOpen = keyboardHeightDp >= this.keyboardThreshold;
        // Only react to changes of the keyboard state.
        if (isOpen == wasOpen) {
            return;
        }
        wasOpen = isOpen;
        // suppressed mirrors the keyboard state. Closing only clears it and does not call a show
        // method here.
        hc.suppressed = isOpen;

        if (isOpen) {
            Log.d("Speedometer", "Keyboard opened - hiding speedometer");
            hc.hide();
        } else {
            Log.d("Speedometer", "Keyboard closed - showing speedometer");
        }


    }

}
