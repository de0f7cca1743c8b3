/*
 * Implements the radial and job-selection listener interfaces and keeps the Hud given at
 * construction.
 */
package app.hud;

import com.calbetia.roleplay.game.ui.Hud;

public final class HudCallbacks implements RadialListener, JobSelectionListener {
    public final Hud hud;

    public HudCallbacks(Hud hud) { this.hud = hud; }
}
