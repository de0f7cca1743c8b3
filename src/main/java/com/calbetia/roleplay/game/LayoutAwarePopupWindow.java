package com.calbetia.roleplay.game;

import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

/**
 * Base class for {@link PopupWindow}s that also listen for global layout passes.
 */
public abstract class LayoutAwarePopupWindow extends PopupWindow
        implements ViewTreeObserver.OnGlobalLayoutListener {
}
