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
    public ConstraintLayout rootLayout, slotLayoutOne, slotLayoutTwo, slotLayoutThree, slotLayoutFour, slotLayoutFive,
            slotLayoutSix, slotLayoutSeven;
    public Button saveButton;
    public boolean editing;
    public int attachIndex;

    /**
     * Clears the tint from the first child of all seven slots, then tints only the selected one,
     * so exactly one slot shows the accent colour. selectedSlot must be a ConstraintLayout with at
     * least one child.
     */
    public final void applyAccentTint(View selectedSlot) {
        slotLayoutOne.getChildAt(0).setBackgroundTintList(null);
        slotLayoutTwo.getChildAt(0).setBackgroundTintList(null);
        slotLayoutThree.getChildAt(0).setBackgroundTintList(null);
        slotLayoutFour.getChildAt(0).setBackgroundTintList(null);
        slotLayoutFive.getChildAt(0).setBackgroundTintList(null);
        slotLayoutSix.getChildAt(0).setBackgroundTintList(null);
        slotLayoutSeven.getChildAt(0).setBackgroundTintList(null);

        ((ConstraintLayout) selectedSlot).getChildAt(0).setBackgroundTintList(ColorStateList.valueOf(game.getResources().getColor(R.color.colorAccent)));

    }

    public native void Exit();

    public native void AttachClick(int index, boolean exist);

    public native void Save();

}
