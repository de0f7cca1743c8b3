/*
 * Plain holder of a kind number and a Hud reference, both fixed at construction, with no behaviour
 * of its own.
 */
package events;

import com.calbetia.roleplay.game.ui.Hud;

/**
 * Callback holder chosen by kind. Kind 7 is the job pie menu's close callback: PieMenuView reads
 * hud from it to send the chosen job action.
 */
public final class ActionCallback {
    public final int kind;
    public final Hud hud;

    public ActionCallback(int kind, Hud hud) {
        this.kind = kind;
        this.hud = hud;
    }
}
