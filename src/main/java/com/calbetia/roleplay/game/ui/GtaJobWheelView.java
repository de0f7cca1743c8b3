/*
 * Draws a full-screen radial menu of jobs as ring slices around a central hub, and turns touches
 * into a job choice. updateRadii sizes the ring from onSizeChanged, with a fallback in onDraw.
 * onDraw paints the slices, icons, hub and the selected job's label from selectedIndex. Dragging
 * or lifting over the ring moves the selection, lifting on the hub hides the wheel through the
 * listener's Hud and sends the selected job's command, and lifting elsewhere just hides the wheel.
 */
package com.calbetia.roleplay.game.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.calbetia.roleplay.R;
import com.nvidia.devtech.NvEventQueueActivity;

import app.hud.HudCallbacks;
import app.hud.JobSelectionListener;
import app.hud.LabeledValue;

public class GtaJobWheelView extends View {

    /**
     * Slices run clockwise from twelve o'clock in array order, so the array index is the slice
     * index. In each entry, name is the label, count the icon drawable id and value the command
     * sent on confirm.
     */
    public static final LabeledValue[] JOBS = new LabeledValue[]{
            new LabeledValue("TALABAT", R.drawable.burger, "/shwen Talabat"),
            new LabeledValue("TRUCKER", R.drawable.ic_radial_car, "/shwen Trucker"),
            new LabeledValue("FISHERMAN", R.drawable.ic_job_fish, "/shwen Fisherman"),
            new LabeledValue("BODYGUARD", R.drawable.ic_radial_vest, "/shwen Bodyguard"),
            new LabeledValue("ARMS DEALER", R.drawable.ic_job_gun, "/shwen ArmsDealer"),
            new LabeledValue("MINER", R.drawable.ic_job_pickaxe, "/shwen Miner"),
            new LabeledValue("TAXI", R.drawable.ic_job_taxi, "/shwen TaxiDriver"),
            new LabeledValue("DRUG DEALER", R.drawable.ic_radial_pain, "/shwen DrugDealer"),
            new LabeledValue("LAWYER", R.drawable.ic_job_gavel, "/shwen Lawyer"),
            new LabeledValue("DETECTIVE", R.drawable.ic_search, "/shwen Detective"),
            new LabeledValue("FORKLIFT", R.drawable.ic_radial_engine, "/shwen Forklifter"),
            new LabeledValue("LUMBERJACK", R.drawable.ic_job_axe, "/shwen Lumberjack"),
            new LabeledValue("KAVIN GROUP", R.drawable.ic_players, "/shwen KavinGroup"),
            new LabeledValue("FASTLINK", R.drawable.ic_message, "/shwen fastlink"),
            new LabeledValue("JUTYAR", R.drawable.ic_job_farm, "/shwen Jutyar"),
            new LabeledValue("XURMA", R.drawable.ic_job_tree, "/shwen Xurma")
    };

    public final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint selectedSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint hubPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    public final Path slicePath = new Path();
    /**
     * Tinted icons kept parallel to JOBS; an entry stays null if its drawable cannot be loaded,
     * and onDraw then skips it.
     */
    public final Drawable[] icons = new Drawable[JOBS.length];

    public JobSelectionListener listener;
    /**
     * Index of the highlighted slice; it starts on the first job and the view itself changes it
     * only from touches.
     */
    public int selectedIndex = 0;
    public float centerX;
    public float centerY;
    public float outerRadius;
    public float middleRadius;
    public float hubRadius;

    public GtaJobWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);

        dimPaint.setColor(0x99000000);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(dp(2));
        strokePaint.setColor(0x55FFFFFF);

        slicePaint.setStyle(Paint.Style.FILL);

        selectedSlicePaint.setStyle(Paint.Style.FILL);
        selectedSlicePaint.setColor(Color.argb(210, 159, 207, 114));

        hubPaint.setStyle(Paint.Style.FILL);
        hubPaint.setColor(0xEE1A1A1A);

        labelPaint.setColor(0xFFFFFFFF);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // Falls back to the bold default typeface when the font lookup returns null or throws.
        try {
            Typeface montserrat = ResourcesCompat.getFont(getContext(), R.font.montserrat_medium);
            if (montserrat != null) labelPaint.setTypeface(montserrat);
        } catch (Exception ignored) {
        }
        // Copies the label paint's typeface and alignment before the hint gets its own color.
        hintPaint.set(labelPaint);
        hintPaint.setColor(0xFFB8F0C0);

        for (int index = 0; index < JOBS.length; index++) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), JOBS[index].count);
            if (drawable != null) {
                // mutate gives this view its own drawable state, so tinting here and in onDraw
                // does not change other users of the same resource.
                drawable = drawable.mutate();
                drawable.setTint(0xFFFFFFFF);
            }
            icons[index] = drawable;
        }
    }

    public void setListener(JobSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Focus is requested on a later turn of the message loop, after the visibility change has
        // been applied.
        if (visibility == VISIBLE) post(this::requestFocus);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateRadii(w, h);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Covers a draw that happens before any size change has set the radii.
        if (outerRadius <= 0f) updateRadii(getWidth(), getHeight());

        canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);

        // With 16 jobs each slice spans 22.5 degrees. Canvas angles grow clockwise from three
        // o'clock, so starting at -90 puts slice 0 at the top, covering -90 to -67.5.
        final float sweep = 360f / JOBS.length;
        final float start = -90f;
        bounds.set(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY + outerRadius);
        final RectF innerBounds = new RectF(centerX - middleRadius, centerY - middleRadius, centerX + middleRadius, centerY + middleRadius);

        for (int index = 0; index < JOBS.length; index++) {
            final float currentStart = start + index * sweep;

            final boolean selected = index == selectedIndex;
            if (selected) {
                slicePath.reset();
                // Outer arc forward, then inner arc backward, then close forms one annular sector
                // between middleRadius and outerRadius.
                slicePath.arcTo(bounds, currentStart, sweep);
                slicePath.arcTo(innerBounds, currentStart + sweep, -sweep);
                slicePath.close();
                canvas.drawPath(slicePath, selectedSlicePaint);
            } else {
                Paint background = slicePaint;
                background.setColor(0x55222222);
                Path path = new Path();
                path.arcTo(bounds, currentStart, sweep);
                path.arcTo(innerBounds, currentStart + sweep, -sweep);
                path.close();
                canvas.drawPath(path, background);
            }

            // Icons sit at the slice's middle angle, halfway across the ring; with outer 304 and
            // middle 158.08 that radius is 231.04.
            final float angle = (float) Math.toRadians(currentStart + sweep * 0.5f);
            final float radius = (middleRadius + outerRadius) * 0.5f;
            final float iconX = centerX + (float) Math.cos(angle) * radius;
            final float iconY = centerY + (float) Math.sin(angle) * radius;

            final Drawable icon = icons[index];
            if (icon != null) {
                // The selected slice gets a larger, dark, fully opaque icon to contrast with its
                // green fill.
                final float size = dp(selected ? 30 : 24);
                final int left = Math.round(iconX - size / 2f);
                final int top = Math.round(iconY - size / 2f);
                icon.setBounds(left, top, left + Math.round(size), top + Math.round(size));
                icon.setTint(selected ? 0xFF1A1A1A : 0xFFFFFFFF);
                icon.setAlpha(selected ? 255 : 210);
                icon.draw(canvas);
            }
        }

        canvas.drawCircle(centerX, centerY, hubRadius, hubPaint);

        final Paint stroke = strokePaint;
        stroke.setStrokeWidth(dp(2.5f));
        canvas.drawCircle(centerX, centerY, hubRadius, stroke);
        canvas.drawCircle(centerX, centerY, outerRadius, stroke);
        canvas.drawCircle(centerX, centerY, middleRadius, stroke);

        // Guards the label lookup against an out-of-range selectedIndex, since the field is
        // public.
        final int safeIndex = selectedIndex >= 0 && selectedIndex < JOBS.length ? selectedIndex : 0;
        final String label = JOBS[safeIndex].name;
        Paint labels = labelPaint;
        labels.setColor(0xFFFFFFFF);
        // Labels longer than ten characters, such as ARMS DEALER with 11, use the smaller 11sp
        // size instead of 13sp.
        labels.setTextSize(label.length() > 10
                ? 11f * getResources().getDisplayMetrics().scaledDensity
                : 13f * getResources().getDisplayMetrics().scaledDensity);
        canvas.drawText(label, centerX, centerY - dp(4), labels);

        float hintTextSize = 11f * getResources().getDisplayMetrics().scaledDensity;
        Paint hint = hintPaint;
        hint.setTextSize(hintTextSize);
        canvas.drawText("SELECT GPS", centerX, centerY + dp(14), hint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        // Hit zones use the last computed radii. With outer 304, middle 158.08 and hub 79.04, a
        // distance up to 79.04 is the hub and 134.37 to 328.32 is the ring, widened by the 0.85
        // and 1.08 factors. The gap between hub and ring, and anything beyond the ring, counts as
        // outside.
        final float distance = (float) Math.hypot(x - centerX, y - centerY);
        int candidate;

        // -2: hub tapped, -1: outside the ring, otherwise the slice index
        if (distance <= hubRadius) {
            candidate = -2;
        } else if (distance < middleRadius * 0.85f || distance > outerRadius * 1.08f) {
            candidate = -1;
        } else {
            // atan2 in screen coordinates, where y grows downward, gives clockwise angles from
            // three o'clock in -180 to 180. Adding 90 moves zero to twelve o'clock, and adding 360
            // before the modulo keeps the result non-negative. A touch straight above the center
            // gives -90, then 0, slice 0; straight right gives 90, slice 4.
            double angle = Math.toDegrees(Math.atan2(y - centerY, x - centerX));
            angle = (angle + 90.0 + 360.0) % 360.0;
            float sweep = 360f / JOBS.length;
            // The modulo keeps the index below JOBS.length even if floating-point rounding reaches
            // a full turn.
            candidate = (int) (angle / sweep) % JOBS.length;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Down and move only preview a selection and ignore hub and outside touches; every
                // event is consumed so the rest of the gesture keeps arriving here.
                if (candidate >= 0 && selectedIndex != candidate) {
                    selectedIndex = candidate;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Lifting on the hub confirms the current selection, lifting on a slice only
                // selects it, and lifting anywhere else hides the wheel; each of these needs a
                // listener except selecting.
                if (candidate == -2) {
                    int index = selectedIndex >= 0 && selectedIndex < JOBS.length ? selectedIndex : 0;
                    if (listener != null) {
                        LabeledValue job = JOBS[index];
                        // Assumes the listener is a HudCallbacks and reaches its hud. The wheel is
                        // hidden before the command is sent, and an empty command stops there
                        // without a toast.
                        Hud hud = ((HudCallbacks) listener).hud;
                        hud.hideJobWheel();
                        if (job != null) {
                            String command = job.value;
                            if (command.isEmpty()) {
                                return true;
                            }
                            try {
                                // A missing native implementation is logged rather than thrown,
                                // and the job name toast is still shown.
                                Hud.sendCommand(hud, command);
                            } catch (UnsatisfiedLinkError e) {
                                Log.e("Hud", "job wheel command missing", e);
                            }
                            NvEventQueueActivity activity = hud.activity;
                            if (activity != null) {
                                Toast.makeText(activity, job.name, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else if (candidate >= 0) {
                    // Confirming a slice chosen this way needs a later tap on the hub.
                    if (selectedIndex != candidate) {
                        selectedIndex = candidate;
                        invalidate();
                    }
                } else if (listener != null) {
                    ((HudCallbacks) listener).hud.hideJobWheel();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Ignores zero sizes, which would collapse the ring. Radii scale from the smaller side: a 1000
     * x 800 view gives outer 304, middle 158.08 and hub 79.04, with the center at (500, 416),
     * slightly below the vertical middle.
     */
    public final void updateRadii(int width, int height) {
        if (width <= 0 || height <= 0) return;
        outerRadius = Math.min(width, height) * 0.38f;
        middleRadius = outerRadius * 0.52f;
        hubRadius = outerRadius * 0.26f;
        centerX = width * 0.5f;
        centerY = height * 0.52f;
    }

    /**
     * Converts density-independent pixels to pixels using the display density, for example 2 dp to
     * 6 px at density 3.
     */
    public final float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
