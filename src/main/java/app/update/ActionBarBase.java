/*
 * Abstract action-bar contract. Subclasses must supply the window title, themed context, refresh,
 * shortcut handling, home-button and title toggles, visibility, show/hide animation and display
 * options. The other hooks have do-nothing defaults that report no action mode (null), no icon, no
 * options menu and no expanded action view, and leave key shortcuts unhandled.
 */
package app.update;

import android.content.Context;
import android.view.ActionMode;
import android.view.KeyEvent;

public abstract class ActionBarBase {
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return null;
    }

    public void invalidateOptionsMenu() {
    }

    public boolean hasIcon() {
        return false;
    }

    public abstract void setWindowTitle(CharSequence charSequence);

    public abstract Context getThemedContext();

    public boolean onKeyShortcut(KeyEvent keyEvent) {
        return false;
    }

    public abstract void refresh();

    public boolean hasOptionsMenu() {
        return false;
    }

    public abstract boolean performShortcut(int keyCode, KeyEvent keyEvent);

    public boolean hasExpandedActionView() {
        return false;
    }

    public abstract void setHomeButtonEnabled(boolean enabled);

    public abstract void setDisplayShowTitleEnabled(boolean enabled);

    public abstract boolean isShowing();

    public abstract void setShowHideAnimationEnabled(boolean enabled);

    public abstract int getDisplayOptions();
}
