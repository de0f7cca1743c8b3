package app.hud;

/**
 * Listener type of the radial inventory. The view reaches the Hud through the implementing
 * HudCallbacks, so the interface declares no members.
 */
public interface RadialListener {
}
