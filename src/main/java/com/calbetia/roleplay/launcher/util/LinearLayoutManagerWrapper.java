/*
 * A LinearLayoutManager whose layout pass catches IndexOutOfBoundsException and whose predictive
 * item animations are turned off. The owning RecyclerView calls both methods during its layout.
 */
package com.calbetia.roleplay.launcher.util;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical LinearLayoutManager for the player tab. Rows are appended by the engine while the list
 * is shown and filtered, so a layout pass that finds the adapter out of step is logged instead of
 * ending the game.
 */
public class LinearLayoutManagerWrapper extends LinearLayoutManager {

    public LinearLayoutManagerWrapper(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("LinearLayoutManager", "inconsistent list layout", e);
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false means the manager never asks for the pre-layout pass that predictive
        // animations need, which removes one pass that reads adapter positions.
        return false;
    }
}
