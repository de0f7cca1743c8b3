/*
 * Fades chosen edges of a FrameLayout's children to transparency. The constructor reads from XML
 * which edges fade and how far. onSizeChanged and setPadding mark edges whose geometry is stale in
 * the dirtyFlags bit mask, and dispatchDraw rebuilds each stale edge's rectangle and gradient
 * shader once before drawing. Children are drawn into an offscreen layer, and each enabled edge's
 * gradient is then painted over them with DST_IN so it scales their alpha. Content beyond the fade
 * distance from the padded edge stays opaque.
 */
package com.calbetia.roleplay.game.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.calbetia.roleplay.R;

public class FadingEdgeLayout extends FrameLayout {

    // Paints
    public final Paint topPaint, bottomPaint, leftPaint, rightPaint;

    // Gradient rectangles
    public final Rect topRect, bottomRect, leftRect, rightRect;

    // Gradient arrays
    public static final int[] TRANSPARENT_TO_BLACK = {0x00000000, 0xff000000};
    /**
     * Used for the bottom and right edges, so content stays opaque at the inner start and vanishes
     * at the outer edge; under DST_IN only the alpha of these colors matters.
     */
    public static final int[] BLACK_TO_TRANSPARENT = {0xff000000, 0x00000000};

    // Fade edges to draw
    public boolean fadeTop, fadeBottom, fadeLeft, fadeRight;

    // Fade edges sizes
    public final int topFadeSize, bottomFadeSize, leftFadeSize, rightFadeSize;


    // Keep track of REQUIRED updates to paints/rects
    // bit mask of edges: 1 top, 2 bottom, 4 left, 8 right
    public int dirtyFlags;

    /**
     * Fade sizes default to 80dp converted to pixels for the current display density, for example
     * 240 px at density 3. With no attribute set, no edge is enabled, so the layout draws plainly
     * until the public fade flags are changed.
     */
    public FadingEdgeLayout(Context c, AttributeSet as) {
        super(c, as);

        // Default fade edge size (in pixels)
        final int defaultSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                80,
                getResources().getDisplayMetrics());

        // Get attributes from XML
        if (as != null) {
            // Attributes are read by position in the styleable array, so the indices passed below
            // must match the order of that array's entries.
            final TypedArray a = getContext().obtainStyledAttributes(as, R.styleable.FadingEdgeLayout, 0, 0);

            // Edges to fade bit-mask
            final int edges = a.getInt(0, 0);
            // Bits 1, 2, 4 and 8 select top, bottom, left and right; for example a value of 5
            // fades only the top and left.
            fadeTop = ((edges & 1) == 1);
            fadeBottom = ((edges & 2) == 2);
            fadeLeft = ((edges & 4) == 4);
            fadeRight = ((edges & 8) == 8);

            // Edges fade sizes (in pixels)
            topFadeSize = a.getDimensionPixelSize(4, defaultSize);
            bottomFadeSize = a.getDimensionPixelSize(1, defaultSize);
            leftFadeSize = a.getDimensionPixelSize(2, defaultSize);
            rightFadeSize = a.getDimensionPixelSize(3, defaultSize);

            // Only enabled edges with a positive size start dirty, and the first size change marks
            // all four anyway.
            if ((fadeTop) && topFadeSize > 0) {
                dirtyFlags |= 1;
            }
            if ((fadeLeft) && leftFadeSize > 0) {
                dirtyFlags |= 4;
            }
            if ((fadeBottom) && bottomFadeSize > 0) {
                dirtyFlags |= 2;
            }
            if ((fadeRight) && rightFadeSize > 0) {
                dirtyFlags |= 8;
            }

            // The TypedArray has to be recycled once read and must not be used after this.
            a.recycle();

        } else {
            // Without XML attributes every size is the default and all four fade flags stay false.
            topFadeSize = bottomFadeSize = leftFadeSize = rightFadeSize = defaultSize;
        }

        // DST_IN keeps the already-drawn pixels multiplied by the source alpha, so drawing a
        // gradient rectangle over the children turns the gradient's alpha into a mask. One mode
        // object is shared by all four paints.
        final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

        topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        topPaint.setXfermode(xfermode);
        bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomPaint.setXfermode(xfermode);
        leftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        leftPaint.setXfermode(xfermode);
        rightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rightPaint.setXfermode(xfermode);

        topRect = new Rect();
        leftRect = new Rect();
        bottomRect = new Rect();
        rightRect = new Rect();
    }

    /**
     * Skips all masking and draws children directly when the view is GONE, has a zero dimension or
     * fades no edge. Otherwise each dirty edge is rebuilt and its bit cleared, so later frames
     * reuse the cached rect and shader until something marks it again.
     */
    @Override
    public final void dispatchDraw(Canvas canvas) {

        final int width = getWidth();
        final int height = getHeight();

        final boolean isFading = (fadeTop || fadeBottom || fadeLeft || fadeRight);
        final boolean isVisible = (getVisibility() != View.GONE);
        final boolean isDrawable = (width != 0 && height != 0);

        if (isVisible && isDrawable && isFading) {
            if ((dirtyFlags & 1) == 1) {
                dirtyFlags &= ~1;
                // The fade is capped at the padded height: with height 100, 10 px padding top and
                // bottom and a 200 px fade, parentHeight is 80 and topRect spans y 10 to 90.
                final int parentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
                final int gradientHeight = Math.min(topFadeSize, parentHeight);
                final int left = getPaddingLeft();
                final int top = getPaddingTop();
                final int right = getWidth() - getPaddingRight();
                final int bottom = top + gradientHeight;

                topRect.set(left, top, right, bottom);

                // Vertical gradient from transparent at the top padding line to opaque at its
                // inner end, so content is fully hidden right at the edge.
                final LinearGradient gradient = new LinearGradient(
                        left,
                        top,
                        left,
                        bottom,
                        TRANSPARENT_TO_BLACK,
                        null,
                        Shader.TileMode.CLAMP);
                topPaint.setShader(gradient);
            }
            if ((dirtyFlags & 4) == 4) {
                dirtyFlags &= ~4;
                // Same capping horizontally: the rect starts at the left padding and extends
                // gradientWidth to the right, spanning the full padded height.
                final int parentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                final int gradientWidth = Math.min(leftFadeSize, parentWidth);
                final int left = getPaddingLeft();
                final int top = getPaddingTop();
                final int right = left + gradientWidth;
                final int bottom = getHeight() - getPaddingBottom();

                leftRect.set(left, top, right, bottom);

                final LinearGradient gradient = new LinearGradient(
                        left,
                        top,
                        right,
                        top,
                        TRANSPARENT_TO_BLACK,
                        null,
                        Shader.TileMode.CLAMP);
                leftPaint.setShader(gradient);
            }
            if ((dirtyFlags & 2) == 2) {
                dirtyFlags &= ~2;
                final int parentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
                final int gradientHeight = Math.min(bottomFadeSize, parentHeight);
                final int left = getPaddingLeft();
                // Anchors the rect to the inner bottom edge: with top padding 10, parentHeight 80
                // and a 30 px fade, top is 60 and bottom is 90.
                final int top = getPaddingTop() + parentHeight - gradientHeight;
                final int right = getWidth() - getPaddingRight();
                final int bottom = top + gradientHeight;

                bottomRect.set(left, top, right, bottom);

                final LinearGradient gradient = new LinearGradient(
                        left,
                        top,
                        left,
                        bottom,
                        BLACK_TO_TRANSPARENT,
                        null,
                        Shader.TileMode.CLAMP);
                bottomPaint.setShader(gradient);
            }
            if ((dirtyFlags & 8) == 8) {
                dirtyFlags &= ~8;
                final int parentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                final int gradientWidth = Math.min(rightFadeSize, parentWidth);
                // Mirrors the bottom case horizontally, so the rect ends exactly at the inner
                // right edge.
                final int left = getPaddingLeft() + parentWidth - gradientWidth;
                final int top = getPaddingTop();
                final int right = left + gradientWidth;
                final int bottom = getHeight() - getPaddingBottom();

                rightRect.set(left, top, right, bottom);

                final LinearGradient gradient = new LinearGradient(
                        left,
                        top,
                        right,
                        top,
                        BLACK_TO_TRANSPARENT,
                        null,
                        Shader.TileMode.CLAMP);
                rightPaint.setShader(gradient);
            }

            // Save layer
            final int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

            // Draw contents
            super.dispatchDraw(canvas);

            // Apply gradients
            if (fadeTop && topFadeSize > 0) {
                // Each rect is painted after the children, so DST_IN masks only what they drew
                // into the layer from saveLayer and not content beneath this view; restoreToCount
                // then composites the masked layer back.
                canvas.drawRect(topRect, topPaint);
            }
            if (fadeBottom && bottomFadeSize > 0) {
                canvas.drawRect(bottomRect, bottomPaint);
            }
            if (fadeLeft && leftFadeSize > 0) {
                canvas.drawRect(leftRect, leftPaint);
            }
            if (fadeRight && rightFadeSize > 0) {
                canvas.drawRect(rightRect, rightPaint);
            }

            // Restore (merge) canvas to home
            canvas.restoreToCount(sc);
        } else {
            // No layer or mask here, since nothing would be faded or seen.
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The first layout changes the size from 0, so every edge gets marked here even when the
        // constructor set no flags. A width change moves the left and right rects, and a height
        // change moves the top and bottom ones.
        // Each change also resizes the other two rects, which span the whole width or height.
        if (w != oldw) {
            dirtyFlags |= (4 | 8);
            dirtyFlags |= (1 | 2);
        }

        if (h != oldh) {
            dirtyFlags |= (1 | 2);
            dirtyFlags |= (4 | 8);
        }
    }

    /**
     * Compares each side with the current padding before super applies the new values, and marks
     * the edge whose own padding changed so its rect is rebuilt on the next draw.
     */
    @Override
    public final void setPadding(int left, int top, int right, int bottom) {
        if (getPaddingLeft() != left) {
            dirtyFlags |= 4;
        }
        if (getPaddingTop() != top) {
            dirtyFlags |= 1;
        }
        if (getPaddingRight() != right) {
            dirtyFlags |= 8;
        }
        if (getPaddingBottom() != bottom) {
            dirtyFlags |= 2;
        }

        super.setPadding(left, top, right, bottom);
    }
}
