/*
 * Draws a character image standing on a soft elliptical shadow near the bottom of the view. The
 * image is either a turntable of yaw frames cross-faded by angle or one still bitmap. A
 * Choreographer callback runs each frame while the view is attached and advances the shared yaw
 * field when the user is not dragging. Horizontal drags that start over the character set yaw
 * directly. onDraw reads yaw and yawFrames on each pass, and setYawFrames and setCapture swap the
 * source bitmaps and redraw. With fewer than two usable frames, the still capture is shown, else
 * the bundled fallback image, else only the shadow.
 */
package com.calbetia.roleplay.launcher.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.View;

import com.calbetia.roleplay.R;

public class LobbyCharacterView extends View implements Choreographer.FrameCallback {

    public final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Paint blendPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Rect srcRect = new Rect();
    public final RectF dstRect = new RectF();
    public final RectF shadowRect = new RectF();
    /**
     * Applied to the canvas in onDraw, so draws are antialiased and filtered even when a paint
     * lacks those flags.
     */
    public final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Choreographer choreographer = Choreographer.getInstance();

    /**
     * Decoded once in the constructor; it is null when decoding failed, and then only the shadow
     * appears if no capture is set.
     */
    public final Bitmap fallbackBitmap;

    /**
     * Still image shown when yawFrames is null; setYawFrames also points it at the first valid
     * frame.
     */
    public Bitmap capture;
    public Bitmap[] yawFrames;

    /**
     * Rotation in degrees, kept in [0, 360) by both doFrame and onTouchEvent.
     */
    public float yaw = 0f;

    public float lastX;
    public boolean dragging;
    public boolean attached;
    /**
     * Timestamp of the previous frame callback in nanoseconds, used to get elapsed seconds in
     * doFrame.
     */
    public long lastFrameTime;

    public LobbyCharacterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setWillNotDraw(false);
        setVisibility(VISIBLE);
        setAlpha(1f);

        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setAntiAlias(true);

        blendPaint.setFilterBitmap(true);
        blendPaint.setDither(true);

        setLayerType(LAYER_TYPE_HARDWARE, bitmapPaint);

        Bitmap loaded = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // inScaled false keeps the image at its pixel size instead of scaling it by screen
            // density; onDraw scales it to fit anyway. Any Throwable, including OutOfMemoryError,
            // leaves the fallback null.
            options.inScaled = false;

            loaded = BitmapFactory.decodeResource(getResources(), R.drawable.lobby_cj, options);
        } catch (Throwable ignored) {
            loaded = null;
        }

        fallbackBitmap = loaded;
    }

    /**
     * The oval is 2·rx wide and 0.8·ry tall, with ry = 0.2·rx, and sits mostly below cy. For rx =
     * 160, ry is 32 and the oval spans cy − 8 to cy + 17.6. The shader is cleared after drawing,
     * so shadowPaint holds no gradient between calls.
     */
    public final void drawShadow(Canvas canvas, float cx, float cy, float rx) {
        float ry = rx * 0.2f;

        float shadowLeft = cx - rx;
        float shadowTop = cy - ry * 0.25f;
        float shadowRight = cx + rx;
        float shadowBottom = cy + ry * 0.55f;

        shadowRect.set(shadowLeft, shadowTop, shadowRight, shadowBottom);

        int[] colors = new int[]{0x44000000, 0x18000000, 0x00000000};
        float[] positions = new float[]{0f, 0.55f, 1f};

        RadialGradient gradient = new RadialGradient(cx, cy, rx, colors, positions, Shader.TileMode.CLAMP);

        shadowPaint.setShader(gradient);
        canvas.drawOval(shadowRect, shadowPaint);
        shadowPaint.setShader(null);
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        // Once the view is detached, the callback returns without reposting, which ends the loop.
        if (!attached) return;

        Bitmap[] frames = yawFrames;

        // Auto-rotate at 18 degrees per second while the user is not dragging
        if (frames != null && frames.length >= 2 && !dragging) {
            // At 60 fps, dt is about 0.0167 s, so yaw grows by about 0.3 degrees per frame and a
            // full turn takes 20 seconds. Gaps of 0.1 s or more, such as after a stall, are
            // skipped so the model never jumps.
            float dt = (frameTimeNanos - lastFrameTime) / 1_000_000_000f;

            if (dt > 0f && dt < 0.1f) {
                yaw += dt * 18f;
                if (yaw >= 360f) yaw -= 360f;
                invalidate();
            }
        }

        lastFrameTime = frameTimeNanos;
        // Reposted every frame, even with no frames set, so rotation starts as soon as
        // setYawFrames supplies them.
        choreographer.postFrameCallback(this);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        setVisibility(VISIBLE);
        setAlpha(1f);

        // The attached flag keeps a second attach from posting a second callback; lastFrameTime
        // starts at now so the first dt is small.
        if (attached) return;

        attached = true;
        lastFrameTime = System.nanoTime();
        choreographer.postFrameCallback(this);
    }

    @Override
    public final void onDetachedFromWindow() {
        attached = false;
        choreographer.removeFrameCallback(this);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);

        int w = getWidth();
        int h = getHeight();

        // Views smaller than 8 pixels on either side draw nothing.
        if (w < 8 || h < 8) return;

        // The character stands on a baseline at 97.5% of the height and fits a box 92% of the
        // height by 52% of the width.
        float cx = w * 0.5f;
        float baseY = h * 0.975f;
        float maxH = h * 0.92f;
        float maxW = w * 0.52f;

        Bitmap[] frames = yawFrames;

        if (frames != null && frames.length >= 2) {
            float shadowRadius = Math.min(maxW * 0.48f, w * 0.16f);
            drawShadow(canvas, cx, baseY, shadowRadius);

            // Cross-fade between the two frames around the current yaw
            int count = frames.length;
            // Example with 8 frames and yaw 100: position is 2.222, so frame 2 is drawn fully and
            // frame 3 over it at alpha round(255 × 0.222) = 57. The modulo and the negative guard
            // keep a and b in range at the wrap, where b becomes frame 0.
            float position = (yaw / 360f) * count;
            int a = ((int) Math.floor(position)) % count;

            if (a < 0) a += count;

            int b = (a + 1) % count;
            float t = position - (float) Math.floor(position);

            Bitmap bitmapA = frames[a];
            Bitmap bitmapB = frames[b];

            // A missing or recycled frame is replaced by its neighbour; if both are unusable, only
            // the shadow is drawn.
            if (bitmapA == null || bitmapA.isRecycled()) bitmapA = bitmapB;
            if (bitmapB == null || bitmapB.isRecycled()) bitmapB = bitmapA;
            if (bitmapA == null || bitmapA.isRecycled()) return;

            float aspect = (float) bitmapA.getWidth() / (float) Math.max(1, bitmapA.getHeight());

            // Height is tried first, and width is capped instead if that makes the image too wide.
            // For a 1000×800 view and a 1:2 frame, drawH 736 gives drawW 368, under the 520 limit,
            // so height wins. Both frames share this box, which is sized from frame A.
            float drawH = maxH;
            float drawW = drawH * aspect;

            if (drawW > maxW) {
                drawW = maxW;
                drawH = drawW / aspect;
            }

            float left = cx - drawW * 0.5f;
            float top = baseY - drawH;

            dstRect.set(left, top, left + drawW, top + drawH);

            srcRect.set(0, 0, bitmapA.getWidth(), bitmapA.getHeight());
            bitmapPaint.setAlpha(255);
            canvas.drawBitmap(bitmapA, srcRect, dstRect, bitmapPaint);

            // Blends with t at or below 0.02 are skipped, as is blending a bitmap with itself.
            if (bitmapB != null && bitmapB != bitmapA && !bitmapB.isRecycled() && t > 0.02f) {
                srcRect.set(0, 0, bitmapB.getWidth(), bitmapB.getHeight());
                blendPaint.setAlpha(Math.round(255f * t));
                canvas.drawBitmap(bitmapB, srcRect, dstRect, blendPaint);
                blendPaint.setAlpha(255);
            }

            return;
        }

        // A usable capture takes precedence over the bundled image.
        Bitmap bitmap = (capture != null && !capture.isRecycled()) ? capture : fallbackBitmap;

        if (bitmap == null || bitmap.isRecycled()) {
            float fallbackRadius = Math.min(maxW * 0.75f, w * 0.18f);
            drawShadow(canvas, cx, baseY, fallbackRadius);
            return;
        }

        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());

        float bitmapAspect = (float) bitmap.getWidth() / (float) Math.max(1, bitmap.getHeight());

        float drawH = maxH;
        float drawW = drawH * bitmapAspect;

        if (drawW > maxW) {
            drawW = maxW;
            drawH = drawW / bitmapAspect;
        }

        // Here the shadow is sized from the drawn width, unlike the frames path, which uses maxW.
        float shadowRadius = Math.min(drawW * 0.48f, w * 0.16f);
        drawShadow(canvas, cx, baseY, shadowRadius);

        float left = cx - drawW * 0.5f;
        float top = baseY - drawH;

        dstRect.set(left, top, left + drawW, top + drawH);

        canvas.drawBitmap(bitmap, srcRect, dstRect, bitmapPaint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        int w = getWidth();
        int h = getHeight();

        if (w > 0 && h > 0) {
            float nx = x / (float) w;
            float ny = y / (float) h;

            // Drags may only start on the character area
            boolean inside = nx > 0.32f && nx < 0.72f && ny > 0.18f && ny < 0.92f;

            if (!inside && event.getActionMasked() == MotionEvent.ACTION_DOWN) return false;
            if (!inside && !dragging) return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                lastX = event.getX();
                // Stops the parent from intercepting the drag until up or cancel releases it.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;

            case MotionEvent.ACTION_MOVE:
                if (!dragging) return true;

                float deltaX = event.getX() - lastX;
                // Each pixel moves yaw by 0.45 degrees against the finger, so a 100 px drag to the
                // right subtracts 45 degrees. The loops wrap any size of change back into range.
                yaw -= deltaX * 0.45f;

                while (yaw < 0f) yaw += 360f;
                while (yaw >= 360f) yaw -= 360f;

                lastX = event.getX();
                invalidate();
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }

        return super.onTouchEvent(event);
    }

    public void setCapture(Bitmap bitmap) {
        // A null or recycled bitmap clears the capture, so onDraw falls back to the bundled image.
        if (bitmap != null && !bitmap.isRecycled()) {
            capture = bitmap;
        } else {
            capture = null;
        }

        setVisibility(VISIBLE);
        setAlpha(1f);
        invalidate();
    }

    public void setYawFrames(Bitmap[] bitmaps) {
        // Arrays with fewer than two non-recycled bitmaps clear the frames and leave the current
        // capture shown.
        if (bitmaps == null || bitmaps.length < 2) {
            yawFrames = null;
            invalidate();
            return;
        }

        int validCount = 0;

        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                validCount++;
            }
        }

        if (validCount < 2) {
            yawFrames = null;
            invalidate();
            return;
        }

        // The array is kept by reference, so later changes the caller makes to it show on the next
        // draw; onDraw rechecks each entry for null and recycling.
        yawFrames = bitmaps;

        if (bitmaps[0] != null && !bitmaps[0].isRecycled()) {
            capture = bitmaps[0];
        }

        setVisibility(VISIBLE);
        setAlpha(1f);
        invalidate();
    }
}
