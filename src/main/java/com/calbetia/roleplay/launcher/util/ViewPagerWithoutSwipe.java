/*
 * A ViewPager that neither intercepts nor consumes touch events, so its page can change only when
 * code sets it.
 */
package com.calbetia.roleplay.launcher.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose pages change only through setCurrentItem: touches never swipe.
 */
public class ViewPagerWithoutSwipe extends ViewPager {

    public ViewPagerWithoutSwipe(Context context) {
        super(context);
    }

    public ViewPagerWithoutSwipe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false from both touch methods leaves every gesture to the page's child views,
        // and the pager never gets a drag it could act on.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
