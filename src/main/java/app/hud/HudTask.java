/*
 * Runs one Hud action, chosen by a selector. HudClickListener and RadioPreparedListener queue it
 * as an animation end action or a handler post. Most selectors forward to a static Hud method:
 * lights, sounds or engine start. Selector 1 restores engineButton's scale after the press shrink.
 * Selector 2 fades rippleView out over 450 ms. Selector 7 clears radioLoading after a failed radio
 * start. Selector 11 ends a shutdown by clearing HudOverlay.locked and shutdownInProgress and
 * refreshing the engine button.
 */
package app.hud;

import android.view.View;

import androidx.activity.k_2;

import com.calbetia.roleplay.game.ui.Hud;

public final class HudTask implements Runnable {

    public final int selector;
    public final Hud hud;

    public HudTask(Hud hud, int selector) {
        this.selector = selector;
        this.hud = hud;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                Hud.turnLightsOff(this.hud);
                return;
            case 1:
                // Undoes the 0.92 shrink that HudClickListener applies before queuing this task.
                this.hud.engineButton
                        .animate()
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(100L)
                        .start();
                return;
            case 2:
                View view = this.hud.rippleView;
                // When rippleView is null there is nothing to fade, and the task does nothing.
                if (view != null) {
                    view.animate()
                            .alpha(0.0f)
                            .setDuration(450L)
                            .withEndAction(new k_2(17, view))
                            .start();
                }
                return;
            case 3:
                Hud.playSelectSound(this.hud);
                return;
            case 4:
                Hud.playEngineSound(this.hud);
                return;
            case 5:
                Hud.playConfirmSound(this.hud);
                return;
            case 6:
                Hud.startEngine(this.hud);
                return;
            case 7:
                // Posted by RadioPreparedListener when starting playback throws.
                this.hud.radioLoading = false;
                return;
            case 8:
                Hud.restoreLights(this.hud);
                return;
            case 9:
                Hud.switchLightsOn(this.hud);
                return;
            case 10:
                Hud.turnLightsOn(this.hud);
                return;
            case 11:
                Hud hudController = this.hud;
                // Clears both flags before updateEngineButton runs, so the engine-button guard in
                // HudClickListener passes again. The current HudOverlay.animating value is handed
                // through unchanged.
                HudOverlay.locked = false;
                hudController.shutdownInProgress = false;
                hudController.pendingFadeTask = null;
                hudController.updateEngineButton(true, HudOverlay.animating);
                return;
            // Selectors 12 and above, or negative ones, reach this branch.
            default:
                Hud.turnLightsAndEngineOff(this.hud);
                return;
        }
    }
}
