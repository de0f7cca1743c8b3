package app.dispatch;

import app.hud.ChatAdapter;

/**
 * Contract for packet handlers. Subclasses implement handling, reset, and attaching to a
 * ChatAdapter.
 */
public abstract class BaseHandler {

    public abstract void handle(Object packet);

    public abstract void reset();

    public abstract void attach(ChatAdapter holder);
}
