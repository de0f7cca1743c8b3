/*
 * Dispatches clicks on HUD controls to Hud, using a selector fixed at construction. Selectors 0
 * and 1 both close the radio menu, and 2 opens the weapon wheel. Selector 3 runs the engine-button
 * start path with a press animation, and any other value forwards the clicked view to
 * Hud.onJobButtonClick.
 */
package app.hud;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.calbetia.roleplay.game.ui.Hud;

public final class HudClickListener implements View.OnClickListener {

    public final int selector;
    public final Hud hud;

    public HudClickListener(Hud hud, int selector) {
        this.selector = selector;
        this.hud = hud;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                this.hud.hideRadioMenu();
                return;
            case 1:
                this.hud.hideRadioMenu();
                return;
            case 2:
                Hud.showWeaponWheel(this.hud);
                return;
            case 3:
                Hud hud = this.hud;
                // Taps are ignored while a shutdown is underway or HudOverlay.animating is set, so
                // no start sequence begins during either.
                if (!hud.shutdownInProgress && !HudOverlay.animating) {
                    // The animation targets hud.engineButton, whichever view was actually clicked.
                    view = hud.engineButton;
                    ViewPropertyAnimator animator = view.animate();
                    animator = animator.scaleX(0.92f);
                    animator = animator.scaleY(0.92f);
                    animator = animator.setDuration(60L);
                    // The button shrinks to 92% over 60 ms; HudTask selector 1 then scales it back
                    // to full size over 100 ms.
                    animator = animator.withEndAction(new HudTask(hud, 1));
                    animator.start();
                    // 8 is View.GONE, so the button is hidden at once, while its shrink animation
                    // is still queued.
                    hud.engineButton.setVisibility(8);
                    hud.beginStartSequence();
                }
                return;
            default:
                Hud.onJobButtonClick(this.hud, view);
        }
    }
}
