/*
 * Handles three HUD buttons by action code: 0 opens the tab menu, 1 toggles the inventory radial,
 * and any other code cycles the camera. Each branch first plays the button_click animation on the
 * tapped view, loaded with the Hud's activity as context.
 */
package app.hud;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.game.ui.Hud;

public final class HudClickListener2 implements View.OnClickListener {
    public final int action;
    public final Hud hud;

    public HudClickListener2(Hud hud, int action) { this.action = action; this.hud = hud; }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                Hud self = hud;
                v.startAnimation(AnimationUtils.loadAnimation(
                        self.activity, R.anim.button_click));
                Hud.openTabMenu(self);
                break;
            }

            case 1: {
                Hud self = hud;
                v.startAnimation(AnimationUtils.loadAnimation(
                        self.activity, R.anim.button_click));
                // inventoryOpen decides the direction, so the same button closes the radial when
                // it is already open.
                if (self.inventoryOpen) self.hideInventoryRadial();
                else Hud.showInventoryRadial(self);
                break;
            }

            default: {
                Hud self = hud;
                v.startAnimation(AnimationUtils.loadAnimation(
                        self.activity, R.anim.button_click));
                Hud.cycleCamera(self);
                break;
            }
        }
    }
}
