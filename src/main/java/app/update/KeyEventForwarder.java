/*
 * Adapts a Window.Callback to KeyEventDispatcher.Component, so the superclass key-dispatch step
 * goes straight to the callback's dispatchKeyEvent.
 */
package app.update;

import android.view.KeyEvent;
import android.view.Window;

import androidx.core.view.KeyEventDispatcher;

public final class KeyEventForwarder implements KeyEventDispatcher.Component {
    public final Window.Callback target;

    public KeyEventForwarder(Window.Callback delegate) {
        this.target = delegate;
    }

    @Override
    public final boolean superDispatchKeyEvent(KeyEvent event) {
        return this.target.dispatchKeyEvent(event);
    }
}
