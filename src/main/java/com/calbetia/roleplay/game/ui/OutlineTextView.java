/*
 * Draws text with a one-pixel black outline by painting it eight times through a black colour
 * filter, shifted one pixel in each straight and diagonal direction, then once more normally on
 * top. Each shifted pass is wrapped in save and restore so the shifts do not accumulate.
 */
package com.calbetia.roleplay.game.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class OutlineTextView extends AppCompatTextView {

    /**
     * SRC_IN keeps each glyph's coverage but replaces its colour with black, whatever the text
     * colour is.
     */
    public final PorterDuffColorFilter shadowColorFilter = new PorterDuffColorFilter(Color.BLACK,
            PorterDuff.Mode.SRC_IN);

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        ColorStateList originColor = this.getTextColors();
        this.getPaint().setColorFilter(shadowColorFilter);
        this.getPaint().setColorFilter(shadowColorFilter);
        this.getPaint().setColorFilter(shadowColorFilter);
        // The offset is in pixels, not dp, so the outline does not scale with screen density.
        int offset = 1;
        canvas.save();
        canvas.translate(-offset, 0);
        super.onDraw(canvas);
        canvas.restore();
        canvas.save();
        canvas.translate(+offset, 0);
        super.onDraw(canvas);
        canvas.restore();
        canvas.save();
        canvas.translate(0, -offset);
        super.onDraw(canvas);
        canvas.restore();
        canvas.save();
        canvas.translate(0, +offset);
        super.onDraw(canvas);
        canvas.restore();
        canvas.save();
        canvas.translate(-offset, -offset);
        super.onDraw(canvas);
        canvas.restore();
        canvas.save();
        canvas.translate(+offset, -offset);
        super.onDraw(canvas);
        canvas.restore();
        canvas.save();
        canvas.translate(-offset, +offset);
        super.onDraw(canvas);
        canvas.restore();
        canvas.save();
        canvas.translate(+offset, +offset);
        super.onDraw(canvas);
        canvas.restore();
        // The filter must be cleared before the last pass, or the main text would be black as
        // well.
        this.getPaint().setColorFilter(null);
        this.setTextColor(originColor);
        super.onDraw(canvas);
    }
}
