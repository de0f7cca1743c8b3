/*
 * Full-screen radial menu drawn on a Canvas. The items split the ring between ringRadius and
 * outerRadius into equal wedges, starting at the top and running clockwise, and each wedge can
 * hold an icon while the selected name appears in the centre hub. updateSize derives all geometry
 * from the view size, onDraw paints the background, wedges, icons, outlines and labels, and
 * onTouchEvent sorts each touch into the hub, a wedge or the outside. Dragging across wedges
 * changes the selection. Lifting on the hub removes the menu through host and sends the selected
 * item's value, while lifting outside only removes it.
 */
package app.hud;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.game.ui.Hud;
import com.nvidia.devtech.NvEventQueueActivity;
import androidx.core.content.res.ResourcesCompat;

public final class PieMenuView extends View {
    /**
     * Paint flag 1 turns on anti-aliasing, which every paint here uses so arcs and text draw
     * smoothly.
     */
    public final Paint backgroundPaint = new Paint(1);
    public float centerX;
    public float centerY;
    public final Paint hubPaint;
    /**
     * Icons are matched to items by index and drawn only where both arrays have that index; a null
     * entry leaves its wedge without an icon.
     */
    public Drawable[] icons;
    public LabeledValue[] items;
    public float outerRadius;
    public final RectF outerBounds;
    /**
     * When host is null, touches still change the selection, but nothing is removed or sent.
     */
    public androidx.lifecycle.t0_2 host;
    public float ringRadius;
    public float hubRadius;
    public final Paint segmentPaint;
    public final Paint selectedPaint;
    /**
     * Index into items; a value outside the range is treated as 0 when drawing the label and on
     * hub release.
     */
    public int selected;
    public final Path segmentPath;
    public final Paint strokePaint;
    public String title;
    public final Paint subTextPaint;
    public final Paint textPaint;

    public PieMenuView(NvEventQueueActivity nvEventQueueActivity) {
        super(nvEventQueueActivity);
        Paint paint = new Paint(1);
        this.strokePaint = paint;
        Paint paint2 = new Paint(1);
        this.segmentPaint = paint2;
        Paint paint3 = new Paint(1);
        this.selectedPaint = paint3;
        Paint paint4 = new Paint(1);
        this.textPaint = paint4;
        Paint paint5 = new Paint(1);
        this.subTextPaint = paint5;
        Paint paint6 = new Paint(1);
        this.hubPaint = paint6;
        this.outerBounds = new RectF();
        this.segmentPath = new Path();
        this.items = new LabeledValue[0];
        this.icons = new Drawable[0];
        this.title = "\u06a9\u0627\u0631";
        this.selected = 0;
        setClickable(true);
        setFocusable(true);
        this.backgroundPaint.setColor(-1728053248);
        paint.setStyle(Paint.Style.STROKE);
        // This 2 dp stroke width is replaced by 2.5 dp on every draw.
        paint.setStrokeWidth(dpToPx(2.0f));
        paint.setColor(1442840575);
        Paint.Style style = Paint.Style.FILL;
        paint2.setStyle(style);
        paint3.setStyle(style);
        paint3.setColor(Color.argb(210, 159, 207, 114));
        paint6.setStyle(style);
        paint6.setColor(-300279270);
        paint4.setColor(-1);
        paint4.setTextAlign(Paint.Align.CENTER);
        paint4.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
        try {
            // If the font resource fails to load, the bold default typeface set just above is
            // kept.
            Typeface common = ResourcesCompat.getFont(getContext(), R.font.montserrat_medium);
            if (common != null) {
                paint4.setTypeface(common);
            }
        } catch (Exception e2) {
        }
        // set copies every setting of textPaint, including centred alignment and typeface, and
        // then only the colour is changed.
        paint5.set(paint4);
        paint5.setColor(-4656960);
    }

    /**
     * Multiplies by display density; for example, 2 dp at density 3 gives 6 px.
     */
    public final float dpToPx(float f) {
        return f * getResources().getDisplayMetrics().density;
    }

    /**
     * Non-positive sizes are ignored so that geometry is not zeroed before the view has been laid
     * out.
     */
    public final void updateSize(int i, int i2) {
        if (i <= 0 || i2 <= 0) {
            return;
        }
        // Example for a 1000 x 600 view: the outer radius is 228, the ring radius 118.56, the hub
        // radius 63.84, and the centre is at (500, 312).
        float min = Math.min(i, i2) * 0.38f;
        this.outerRadius = min;
        this.ringRadius = min * 0.52f;
        this.hubRadius = min * 0.28f;
        this.centerX = i * 0.5f;
        // The centre sits slightly below mid-height, and the title is drawn 18 dp above the outer
        // ring.
        this.centerY = i2 * 0.52f;
    }

    /**
     * scaledDensity makes the labels follow the user's font-size setting.
     */
    public final float spToPx(float f) {
        return f * getResources().getDisplayMetrics().scaledDensity;
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        String label;
        super.onDraw(canvas);
        // If no size change has arrived yet, the geometry is worked out here from the current
        // size.
        if (this.outerRadius <= 0.0f) {
            updateSize(getWidth(), getHeight());
        }
        canvas.drawRect(0.0f, 0.0f, getWidth(), getHeight(), this.backgroundPaint);
        // Max with 1 prevents division by zero when there are no items; for example, 4 items give
        // 90-degree wedges.
        float length = 360.0f / Math.max(1, this.items.length);
        float f = this.centerX;
        float f2 = this.outerRadius;
        float f3 = this.centerY;
        this.outerBounds.set(f - f2, f3 - f2, f + f2, f3 + f2);
        RectF rectF = new RectF(this.centerX - this.ringRadius, this.centerY - this.ringRadius, this.centerX + this.ringRadius, this.centerY + this.ringRadius);
        for (int i = 0; i < this.items.length; i++) {
            // Canvas angle 0 points right and grows clockwise, so starting at -90 puts wedge 0 at
            // the top. With 4 items, wedge 0 spans -90 to 0 and wedge 1 spans 0 to 90, the
            // lower-right quarter.
            float f4 = -90.0f + (i * length);
            boolean selected = i == this.selected;
            if (selected) {
                this.segmentPath.reset();
                // The path follows the outer arc forward, comes back along the inner arc, and
                // closes, which gives a ring segment instead of a full pie slice.
                this.segmentPath.arcTo(this.outerBounds, f4, length);
                this.segmentPath.arcTo(rectF, f4 + length, -length);
                this.segmentPath.close();
                canvas.drawPath(this.segmentPath, this.selectedPaint);
            } else {
                // Unselected wedges use a new Path on every draw, while the selected wedge reuses
                // segmentPath.
                Paint paint = this.segmentPaint;
                paint.setColor(1428300322);
                Path path = new Path();
                path.arcTo(this.outerBounds, f4, length);
                path.arcTo(rectF, f4 + length, -length);
                path.close();
                canvas.drawPath(path, paint);
            }
            // Icons are centred on the wedge's middle angle, at a radius halfway between the inner
            // and outer ring.
            float radians = (float) Math.toRadians(f4 + (length * 0.5f));
            float f5 = (this.ringRadius + this.outerRadius) * 0.5f;
            float cos = this.centerX + (((float) Math.cos(radians)) * f5);
            float sin = this.centerY + (f5 * ((float) Math.sin(radians)));
            if (i >= 0 && i < this.icons.length) {
                // The selected icon is drawn larger (30 dp instead of 24 dp) and fully opaque with
                // its own tint; the others are white at alpha 210.
                float dpToPx = dpToPx(selected ? 30.0f : 24.0f);
                float f6 = dpToPx / 2.0f;
                Drawable drawable = this.icons[i];
                if (drawable != null) {
                    int round = Math.round(cos - f6);
                    int round2 = Math.round(sin - f6);
                    drawable.setBounds(round, round2, Math.round(dpToPx) + round, Math.round(dpToPx) + round2);
                    drawable.setTint(selected ? -15066598 : -1);
                    drawable.setAlpha(selected ? 255 : 210);
                    drawable.draw(canvas);
                }
            }
        }
        // The hub and the three outline circles are drawn after the wedges so that they sit on top
        // of the wedge edges.
        canvas.drawCircle(this.centerX, this.centerY, this.hubRadius, this.hubPaint);
        this.strokePaint.setStrokeWidth(dpToPx(2.5f));
        canvas.drawCircle(this.centerX, this.centerY, this.hubRadius, this.strokePaint);
        canvas.drawCircle(this.centerX, this.centerY, this.outerRadius, this.strokePaint);
        canvas.drawCircle(this.centerX, this.centerY, this.ringRadius, this.strokePaint);
        this.textPaint.setColor(-1);
        this.textPaint.setTextSize(spToPx(16.0f));
        canvas.drawText(this.title, this.centerX, (this.centerY - this.outerRadius) - dpToPx(18.0f), this.textPaint);
        // A selection outside the range falls back to 0, and with no items the label is empty.
        int i2 = this.selected;
        if (i2 < 0 || i2 >= this.items.length) {
            i2 = 0;
        }
        if (this.items.length > 0) {
            label = this.items[i2].name;
        } else {
            label = "";
        }
        // Names longer than 14 characters use 10 sp and shorter ones 12 sp; names longer than 16
        // are also split over two lines.
        this.textPaint.setTextSize(label.length() > 14 ? spToPx(10.0f) : spToPx(12.0f));
        if (label.length() > 16) {
            // The split point is the first space at or after four characters before the midpoint,
            // or the midpoint itself if none is found. Example: a 20-character name searches from
            // index 6, and a space at 9 gives parts of 9 and 11 characters before trimming.
            int length2 = label.length() / 2;
            int indexOf = label.indexOf(32, Math.max(0, length2 - 4));
            if (indexOf > 0) {
                length2 = indexOf;
            }
            canvas.drawText(label.substring(0, length2).trim(), this.centerX, this.centerY - dpToPx(6.0f), this.textPaint);
            canvas.drawText(label.substring(length2).trim(), this.centerX, this.centerY + dpToPx(10.0f), this.textPaint);
            this.subTextPaint.setTextSize(spToPx(10.0f));
            // In the two-line layout the fixed caption under the name moves down to 26 dp so it
            // clears the second line.
            canvas.drawText("\u0647\u06d5\u06b5\u0628\u0698\u06ce\u0631\u06d5", this.centerX, this.centerY + dpToPx(26.0f), this.subTextPaint);
            return;
        }
        canvas.drawText(label, this.centerX, this.centerY - dpToPx(2.0f), this.textPaint);
        this.subTextPaint.setTextSize(spToPx(11.0f));
        canvas.drawText("\u0647\u06d5\u06b5\u0628\u0698\u06ce\u0631\u06d5", this.centerX, this.centerY + dpToPx(16.0f), this.subTextPaint);
    }

    @Override // android.view.View
    public final void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        // Geometry is recomputed on every size change so the menu always fits the current view.
        updateSize(i, i2);
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        int i;
        float x2 = motionEvent.getX();
        float y2 = motionEvent.getY();
        // Distance from the centre decides the zone: within hubRadius is the hub (-2). Between
        // 0.85 x ringRadius and 1.08 x outerRadius is a wedge, a slightly larger target than the
        // drawn ring. Anything else is outside (-1).
        float hypot = (float) Math.hypot(x2 - this.centerX, y2 - this.centerY);
        if (hypot <= this.hubRadius) {
            i = -2;
        } else if (this.items.length != 0 && hypot >= this.ringRadius * 0.85f && hypot <= this.outerRadius * 1.08f) {
            // The angle is shifted by 90 so the top becomes 0, wrapped into 0 to 360, and divided
            // by the wedge size. Example with 4 items: a touch down and to the right at 45 degrees
            // becomes 135, which gives index 1, the wedge drawn from 0 to 90. The final modulo
            // keeps an angle of exactly 360 inside the range.
            i = (int) (((Math.toDegrees(Math.atan2(y2 - this.centerY, x2 - this.centerX)) + 90.0d + 360.0d) % 360.0d) / (360.0f / this.items.length)) % this.items.length;
        } else {
            i = -1;
        }
        int actionMasked = motionEvent.getActionMasked();
        // Down (0) and move (2) fall through to the selection update below, up (1) is handled in
        // the else branch, and all other actions are consumed without effect.
        if (actionMasked != 0) {
            if (actionMasked != 1) {
                if (actionMasked != 2) {
                    return true;
                }
            } else {
                // Releasing on the hub removes the menu through host and sends the selected item's
                // value with Hud.sendJobAction. Nothing is sent if there is no item or its value
                // is empty.
                if (i == -2) {
                    int i2 = this.selected;
                    if (i2 < 0 || i2 >= this.items.length) {
                        i2 = 0;
                    }
                    LabeledValue item = this.items.length > 0 ? this.items[i2] : null;
                    androidx.lifecycle.t0_2 t0Var = this.host;
                    if (t0Var != null) {
                        ((ViewGroup) t0Var.l_3).removeView((FrameLayout) t0Var.m);
                        if (item != null && !item.value.isEmpty()) {
                            Hud.sendJobAction(((events.ActionCallback) t0Var.n).hud, item.value);
                        }
                    }
                    return true;
                }
                // Releasing on a wedge only selects it, and the menu stays open.
                if (i >= 0) {
                    if (this.selected != i) {
                        this.selected = i;
                        invalidate();
                    }
                    return true;
                }
                // Releasing outside the ring and hub closes the menu without sending anything.
                androidx.lifecycle.t0_2 t0Var2 = this.host;
                if (t0Var2 != null) {
                    ((ViewGroup) t0Var2.l_3).removeView((FrameLayout) t0Var2.m);
                }
                return true;
            }
        }
        if (i >= 0 && this.selected != i) {
            this.selected = i;
            invalidate();
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }
}
