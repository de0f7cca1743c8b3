package app.update;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.ListMenuPresenter;
import androidx.appcompat.view.menu.MenuBuilder;

/**
 * Mutable holder for one dialog's state. Every field is public and set directly, with no defaults
 * beyond Java's zero values.
 */
public final class DialogState {
    public MenuBuilder menu;
    public ListMenuPresenter listAdapter;
    public boolean animating;
    public Bundle savedState;
    public boolean visible;
    public boolean cancelable;
    public View headerView;
    public View footerView;
    public int layoutRes;
    public boolean dirty;
    public int flags;
    public ViewGroup dialogInfo;
    public int titleRes;
    public int messageRes;
    public Context listener;
    public boolean started;
}
