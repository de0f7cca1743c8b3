package app.dispatch;

/**
 * Contract for packet handlers. Subclasses implement handling, reset, and attaching to a
 * ChatAdapterHolder.
 */
public abstract class BaseHandler {

    public abstract void handle(Object packet);

    public abstract void reset();

    public abstract void attach(ChatAdapterHolder holder);
}
