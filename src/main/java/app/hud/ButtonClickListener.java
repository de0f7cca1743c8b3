package app.hud;

import android.view.View;

import app.dispatch.TaskRunnable;

/**
 * Click listener that forwards a button click to {@link HudOverlay#postToHud}
 * on the controller held by {@link #owner}.
 */
public final class ButtonClickListener implements View.OnClickListener {
    /**
     * Selects the controller action. The mapping is listed on onClick.
     */
    public final int index;
    /** Holds the {@link HudOverlay} as its target. */
    public final TaskRunnable owner;

    public ButtonClickListener(TaskRunnable owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    /**
     * Maps the button {@link #index} to the controller action:
     * 0 → 4, 1 → 2, 2 → 3, 3 → 0, anything else → 1.
     */
    @Override
    public final void onClick(View v) {
        switch (index) {
            case 0:
                // The cast throws ClassCastException if owner.target is not a HudOverlay.
                HudOverlay.postToHud((HudOverlay) owner.target, 4);
                return;
            case 1:
                HudOverlay.postToHud((HudOverlay) owner.target, 2);
                return;
            case 2:
                HudOverlay.postToHud((HudOverlay) owner.target, 3);
                return;
            case 3:
                HudOverlay.postToHud((HudOverlay) owner.target, 0);
                return;
            default:
                HudOverlay.postToHud((HudOverlay) owner.target, 1);
                return;
        }
    }

}
