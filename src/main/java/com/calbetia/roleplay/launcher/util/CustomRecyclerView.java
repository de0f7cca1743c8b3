/*
 * A RecyclerView subclass that adds no behaviour of its own: its three constructors pass straight
 * to RecyclerView, so the view can be built from code or inflated from XML, with or without a
 * default style attribute.
 */
package com.calbetia.roleplay.launcher.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView used for the game dialog's list, inflated from XML.
 */
public class CustomRecyclerView extends RecyclerView {

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
