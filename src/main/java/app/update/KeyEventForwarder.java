package app.update;

import android.view.KeyEvent;

import app.input.KeyDispatchTarget;

public final class KeyEventForwarder implements KeyDispatchTarget {
    public final WindowDelegate target;

    public KeyEventForwarder(WindowDelegate delegate) {
        this.target = delegate;
    }

    /**
     * Sends the super-dispatch path back into the window delegate's own key dispatch.
     */
    @Override
    public final boolean superDispatchKeyEvent(KeyEvent event) {
        return this.target.dispatchKeyEvent(event);
    }
}
