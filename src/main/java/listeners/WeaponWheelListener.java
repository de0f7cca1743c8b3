package listeners;

/**
 * Listener type of the weapon wheel. The view reaches the Hud through the owner of the
 * implementing app.chat.ChatCallback, so the interface declares no members.
 */
public interface WeaponWheelListener {
}
