/*
 * A Runnable that dispatches on kind. For kind 2 it passes hud and value to the static
 * Hud.onSpeedometerClick; every other kind does nothing.
 */
package hudtask;

import com.calbetia.roleplay.game.ui.Hud;

/**
 * HUD action run on the UI thread, chosen by kind. Kind 2 hands a speedometer icon value to
 * Hud.onSpeedometerClick.
 */
public final class HudRunnable implements Runnable {
    public final int kind;
    public final Hud hud;
    public final int value;

    /**
     * The arguments come in the order hud, value, kind, which differs from the order the fields
     * are declared in.
     */
    public HudRunnable(Hud hud, int value, int kind) {
        this.kind = kind;
        this.hud = hud;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2:
                Hud.onSpeedometerClick(hud, value);
                break;
        }
    }
}
