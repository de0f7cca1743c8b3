/*
 * A View that paints a gauge as two stroked arcs on every draw: a faint track of full length, then
 * a yellow arc whose length is progress divided by max. Callers write the public progress, max and
 * angle fields directly. Nothing here invalidates the view, so a caller that changes a field must
 * request the redraw itself.
 */
package com.calbetia.roleplay.launcher.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Arc gauge of the speedometer (speed, fuel and battery). It draws a dim track over sweepAngle
 * degrees from startAngle and a bright arc for progress out of max.
 */
public class SeekArc extends View {
    public int progress;
    public int max = 100;
    public float startAngle = 135f;
    public float sweepAngle = 270f;
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF arcBounds = new RectF();

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 4 dp in pixels, so 8 px at density 2. The progress paint copies every
        // track setting and changes only the colour, so both arcs share width and round caps.
        float stroke = 4f * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(0x44FFFFFF);
        progressPaint.set(trackPaint);
        progressPaint.setColor(0xFFFFD400);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the arc, so insetting the bounds by the whole stroke width
        // keeps the stroke and its round caps inside the view.
        float inset = trackPaint.getStrokeWidth();
        arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, trackPaint);
        // Progress is clamped to 0..max before dividing, and a max of 0 or less gives 0, so no
        // division by zero happens. For example, 50 of 100 sweeps 135 of the 270 degrees, 150
        // sweeps the full 270, and -5 draws no progress arc.
        float part = max > 0 ? Math.max(0, Math.min(progress, max)) / (float) max : 0f;
        canvas.drawArc(arcBounds, startAngle, sweepAngle * part, false, progressPaint);
    }
}
