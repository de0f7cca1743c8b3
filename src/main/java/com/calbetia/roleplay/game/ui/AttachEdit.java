/*
 * Holds the views and state of an attachment editor panel, and forwards exit, attachment selection
 * and save actions to native methods. The public fields are assigned from outside, and
 * applyAccentTint needs game and all seven axis layouts set before it runs.
 */
package com.calbetia.roleplay.game.ui;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.game.SAMP;

public class AttachEdit {

    public SAMP game;
    public int slotIndex;
    public ConstraintLayout mainLayout, leftRightLayout, topBottomLayout, pushPullLayout, scaleLayout, rotXLayout,
            rotYLayout, rotZLayout;
    public Button leftButton;
    public boolean editing;
    public int attachIndex;

    /**
     * Clears the tint on the first child of every axis layout, then tints the chosen slot's first
     * child with the accent color, so at most one axis shows as highlighted. The argument must be
     * a ConstraintLayout or the cast throws.
     */
    public final void applyAccentTint(View selectedSlot) {
        leftRightLayout.getChildAt(0).setBackgroundTintList(null);
        topBottomLayout.getChildAt(0).setBackgroundTintList(null);
        pushPullLayout.getChildAt(0).setBackgroundTintList(null);
        scaleLayout.getChildAt(0).setBackgroundTintList(null);
        rotXLayout.getChildAt(0).setBackgroundTintList(null);
        rotYLayout.getChildAt(0).setBackgroundTintList(null);
        rotZLayout.getChildAt(0).setBackgroundTintList(null);

        ((ConstraintLayout) selectedSlot).getChildAt(0).setBackgroundTintList(ColorStateList.valueOf(game.getResources().getColor(R.color.colorAccent)));

    }

    public native void Exit();

    public native void AttachClick(int index, boolean exist);

    public native void Save();

}
