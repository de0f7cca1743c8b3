/*
 * Plain record of a dialog's state, kept in public fields: menu model and list adapter, header and
 * footer views, layout, title and message resource ids, a saved Bundle, a listener, and visible,
 * animating, started, dirty and cancelable flags.
 */
package app.update;

import android.os.Bundle;
import android.view.View;

import app.menu.MenuListAdapter;
import app.menu.MenuModel;
import app.update.ActivityHost;

public final class DialogState {
    public MenuModel menu;
    public MenuListAdapter listAdapter;
    public boolean animating;
    public Bundle savedState;
    public boolean visible;
    public boolean cancelable;
    public View headerView;
    public View footerView;
    public int layoutRes;
    public boolean dirty;
    public int flags;
    public DialogInfo dialogInfo;
    public int titleRes;
    public int messageRes;
    public ActivityHost listener;
    public boolean started;
}
