/*
 * Holds a single untyped owner reference and declares no methods of its own; every caller casts
 * owner to the type it expects, for example ChatPanel in the controls-layout task.
 */
package app.chat;

import listeners.WeaponWheelListener;

/**
 * Callback holder of the chat panel and the HUD: owner is the ChatPanel whose controls-layout
 * apply it reports to (androidx.activity.k_2 kind 22), or the Hud whose weapon wheel it serves.
 */
public final class ChatCallback implements WeaponWheelListener {
    public final Object owner;

    public ChatCallback(Object owner) {
        this.owner = owner;
    }
}
