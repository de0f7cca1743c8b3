/*
 * Draws a twelve-wedge radial weapon picker over a dimmed screen and turns touches on it into a
 * weapon choice. Callers fill slotWeaponIds, slotTotalAmmo and slotClipAmmo and set armedWeaponId,
 * and onDraw reads them through slotWeaponOrder to paint each wedge's icon and the hub's name and
 * ammo text. updateRadii sets the shared centre and radii, and onTouchEvent uses the same
 * top-first clockwise layout, so a touched angle maps to the wedge drawn there. Pressing or
 * dragging moves selectedSlot and redraws, and lifting hands the weapon to the Hud behind the
 * listener and closes the wheel.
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

import androidx.activity.k_2;

import app.chat.ChatCallback;

import com.calbetia.roleplay.R;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import listeners.WeaponWheelListener;

public class GtaWeaponWheelView extends View {

    /**
     * Display names indexed by weapon id; onDraw shows "Weapon N" for ids outside this table.
     */
    public static final String[] weaponNames = {
        "Fist", "Brass Knuckles", "Golf Club", "Nightstick", "Knife", "Baseball Bat", "Shovel", "Pool Cue", "Katana", "Chainsaw",
        "Purple Dildo", "Dildo", "Vibrator", "Silver Vibrator", "Flowers", "Cane", "Grenade", "Tear Gas", "Molotov", "Rocket", "Rocket", "Hydra Rocket",
        "Colt 45", "Silenced", "Desert Eagle", "Shotgun", "Sawnoff", "Combat Shotgun", "Uzi", "MP5", "AK-47", "M4", "Tec-9", "Rifle", "Sniper",
        "Rocket Launcher", "Heatseeker", "Flamethrower", "Minigun", "Satchel", "Detonator", "Spray Can", "Fire Extinguisher", "Camera", "Night Vision",
        "Infrared", "Parachute"
    };

    // Maps each of the 12 wheel segments to an index into the weapon slot arrays.
    public static final int[] slotWeaponOrder = { 3, 2, 4, 5, 9, 12, 1, 11, 8, 6, 7, 10 };

    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint slotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ammoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint hubPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    public final Path path = new Path();

    /**
     * The wheel reads these through the values of slotWeaponOrder (1 to 12), while the ammo search
     * in onDraw scans all 13 entries; a stored id of 0 or less counts as empty.
     */
    public final int[] slotWeaponIds = new int[13];
    public final int[] slotTotalAmmo = new int[13];
    public final int[] slotClipAmmo = new int[13];

    public WeaponWheelListener listener;
    /**
     * -1 means no wedge is highlighted; this class sets it only to wedges that hold a weapon and
     * never clears it itself.
     */
    public int selectedSlot = -1;
    /**
     * Named in the hub when no wedge is selected or the selected wedge yields -1.
     */
    public int armedWeaponId;
    public float outerRadius;
    public float innerRadius;
    public float middleRadius;
    public float centerX;
    public float centerY;

    /**
     * Clickable and focusable so the view receives touch streams; the custom font is optional, so
     * a missing or failing resource leaves the bold default typeface.
     */
    public GtaWeaponWheelView(Context context, AttributeSet set) {
        super(context, set);
        setClickable(true);
        setFocusable(true);
        backgroundPaint.setColor(0x99000000);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(toPixels(2f));
        ringPaint.setColor(0x55FFFFFF);
        slotPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(Color.argb(210, 159, 207, 114));
        hubPaint.setStyle(Paint.Style.FILL);
        hubPaint.setColor(0xEE1A1A1A);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        try {
            Typeface customFont = ResourcesCompat.getFont(getContext(), R.font.montserrat_medium);
            if (customFont != null) labelPaint.setTypeface(customFont);
        } catch (Exception ignored) {}
        // Copied only after the typeface is settled, so the ammo text shares the label's font and
        // centre alignment before being tinted green.
        ammoPaint.set(labelPaint);
        ammoPaint.setColor(0xFFB8F0C0);
    }

    /**
     * Scales by display density, e.g. 2 dp at density 3.0 gives 6 px.
     */
    public final float toPixels(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    public void setListener(WeaponWheelListener listener) {
        this.listener = listener;
    }

    /**
     * Zero sizes are ignored so the previous geometry survives; a 1000 by 800 view gives outer
     * 304, middle 158.08, hub 79.04 and centre (500, 416), a little below the middle.
     */
    public final void updateRadii(int width, int height) {
        if (width > 0 && height > 0) {
            outerRadius = Math.min(width, height) * 0.38f;
            middleRadius = outerRadius * 0.52f;
            innerRadius = outerRadius * 0.26f;
            centerX = width * 0.5f;
            centerY = height * 0.52f;
        }
    }

    /**
     * Returns the id to arm: the stored id when positive, 0 for empty wedges mapped to index 0 or
     * 1, -1 for other empty wedges, and 0 for slots outside 0 to 11; e.g. empty slot 6 (index 1)
     * gives 0 while empty slot 0 (index 3) gives -1.
     */
    public final int weaponForSlot(int slot) {
        if (slot < 0 || slot >= 12) return 0;
        int weaponId = slotWeaponOrder[slot];
        int total = slotWeaponIds[weaponId];
        if (total > 0) return total;
        if (weaponId == 0 || weaponId == 1) return 0;
        return -1;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // If the first draw comes before onSizeChanged the radii are still zero, so they are
        // computed from the current size here.
        if (outerRadius <= 0f) updateRadii(getWidth(), getHeight());

        canvas.drawRect(0f, 0f, getWidth(), getHeight(), backgroundPaint);

        int slots = 12;
        float angle = 360f / slots;
        float left = centerX - outerRadius;
        float top = centerY - outerRadius;
        float right = centerX + outerRadius;
        float bottom = centerY + outerRadius;
        bounds.set(left, top, right, bottom);

        float innerMidLeft = centerX - middleRadius;
        float innerMidTop = centerY - middleRadius;
        float innerMidRight = centerX + middleRadius;
        float innerMidBottom = centerY + middleRadius;
        RectF inner = new RectF(innerMidLeft, innerMidTop, innerMidRight, innerMidBottom);

        for (int i = 0; i < slots; i++) {
            // Android arcs start at 3 o'clock and run clockwise, so -90 puts wedge 0 at the top;
            // wedge 3 spans 0 to 30 degrees.
            float startCustom = -90f + i * angle;
            
            int weaponId = slotWeaponOrder[i];
            int total = slotWeaponIds[weaponId];
            // The same test is used in onTouchEvent; indices 0 and 1 count as filled even when
            // empty, matching weaponForSlot.
            boolean hasWeapon = weaponId == 0 || total > 0 || weaponId == 1;
            boolean isSelected = i == selectedSlot;

            if (isSelected && hasWeapon) {
                path.reset();
                // Outer arc forward then inner arc backward lets close() form an annular wedge
                // between middleRadius and outerRadius, leaving a gap around the hub.
                path.arcTo(bounds, startCustom, angle);
                path.arcTo(inner, startCustom + angle, -angle);
                path.close();
                canvas.drawPath(path, highlightPaint);
            } else {
                // Filled wedges are drawn slightly lighter than empty ones.
                int slotColor = hasWeapon ? 0x55222222 : 0x33111111;
                slotPaint.setColor(slotColor);
                Path slotPath = new Path();
                slotPath.arcTo(bounds, startCustom, angle);
                slotPath.arcTo(inner, startCustom + angle, -angle);
                slotPath.close();
                canvas.drawPath(slotPath, slotPaint);
            }

            float midAngle = (float) Math.toRadians(startCustom + angle * 0.5f);
            // Icons sit halfway across the ring band at the wedge's angular midpoint.
            float iconRadius = (middleRadius + outerRadius) * 0.5f;
            float iconX = centerX + (float) Math.cos(midAngle) * iconRadius;
            float iconY = centerY + (float) Math.sin(midAngle) * iconRadius;

            int displayedId;
            int idInSlot = slotWeaponIds[weaponId];
            if (idInSlot <= 0 && (weaponId == 0 || weaponId == 1)) idInSlot = 0;
            displayedId = idInSlot;

            if (displayedId >= 0 && hasWeapon) {
                String resName = "weapon_" + displayedId;
                // Looked up by the name weapon_<id> on every draw; an id with no such drawable
                // falls back to weapon_0.
                int resId = getResources().getIdentifier(resName, "drawable", getContext().getPackageName());
                if (resId == 0) resId = R.drawable.weapon_0;
                Drawable icon = ContextCompat.getDrawable(getContext(), resId);
                if (icon != null) {
                    float iconSize = toPixels(isSelected ? 42f : 36f);
                    int iconLeft = Math.round(iconX - iconSize / 2f);
                    int iconTop = Math.round(iconY - iconSize / 2f);
                    icon.setBounds(iconLeft, iconTop, iconLeft + Math.round(iconSize), iconTop + Math.round(iconSize));
                    icon.setAlpha(isSelected ? 255 : 200);
                    icon.draw(canvas);
                }
            }
        }

        // Drawn after the wedges so the hub and outlines sit on top of them.
        canvas.drawCircle(centerX, centerY, innerRadius, hubPaint);

        float strokeWidth = toPixels(2.5f);
        ringPaint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(centerX, centerY, innerRadius, ringPaint);
        canvas.drawCircle(centerX, centerY, outerRadius, ringPaint);
        canvas.drawCircle(centerX, centerY, middleRadius, ringPaint);

        // Selecting a wedge that yields -1 keeps the armed weapon's name.
        int displayWeapon = armedWeaponId;
        if (selectedSlot >= 0) {
            int selWeapon = weaponForSlot(selectedSlot);
            if (selWeapon >= 0) displayWeapon = selWeapon;
        }
        String weaponName;
        if (displayWeapon >= 0 && displayWeapon < weaponNames.length) {
            weaponName = weaponNames[displayWeapon];
        } else {
            weaponName = "Weapon " + displayWeapon;
        }

        float textSize = 14f * getResources().getDisplayMetrics().scaledDensity;
        labelPaint.setTextSize(textSize);
        canvas.drawText(weaponName, centerX, centerY - toPixels(6f), labelPaint);

        String ammoText = null;
        // Takes the first slot holding the displayed weapon; id 0 is excluded, so it gets no ammo
        // line.
        for (int i = 0; i < 13; i++) {
            if (slotWeaponIds[i] == displayWeapon && displayWeapon > 0) {
                int totalAmmo = slotTotalAmmo[i];
                int clipAmmo = slotClipAmmo[i];
                // Totals of 10000 or more give no text; id 0x25 shows its total capped at 99, ids
                // 0x10 to 0x2b other than 0x28 show clip / total, and others show none.
                if (totalAmmo < 10000) {
                    if (displayWeapon == 0x25) {
                        ammoText = String.valueOf(Math.min(99, totalAmmo));
                    } else if (displayWeapon >= 0x10 && displayWeapon != 0x28 && displayWeapon < 0x2c) {
                        ammoText = clipAmmo + " / " + totalAmmo;
                    }
                }
                break;
            }
        }

        // Without ammo text the hub shows a dimmed CLOSE hint; labelPaint's colour is reset to
        // white afterwards because the next frame reuses it for the name.
        if (ammoText != null) {
            float ammoSize = 12f * getResources().getDisplayMetrics().scaledDensity;
            ammoPaint.setTextSize(ammoSize);
            canvas.drawText(ammoText, centerX, centerY + toPixels(14f), ammoPaint);
        } else {
            labelPaint.setTextSize(11f * getResources().getDisplayMetrics().scaledDensity);
            labelPaint.setColor(0x88FFFFFF);
            canvas.drawText("CLOSE", centerX, centerY + toPixels(14f), labelPaint);
            labelPaint.setColor(Color.WHITE);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the drawn geometry and the touch hit-testing in step with the new size.
        updateRadii(w, h);
    }


    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int newSlot = -1;
        float dx = x - centerX;
        float dy = y - centerY;
        float dist = (float) Math.hypot(dx, dy);
        // Three zones: inside the hub gives -2, a band from 85% of middleRadius to 108% of
        // outerRadius gives a wedge, and anywhere else stays -1, so touches slightly outside the
        // drawn ring still land.
        if (dist <= innerRadius) {
            newSlot = -2; // center
        } else if (dist >= middleRadius * 0.85f && dist <= outerRadius * 1.08f) {
            double angle = Math.toDegrees(Math.atan2(dy, dx));
            // atan2 measures from 3 o'clock with y down; adding 90 puts 12 o'clock at zero and
            // +360 with the modulo keeps 0 to 360, e.g. straight right gives 90, 90 / 30 = wedge
            // 3, and straight up gives 0, wedge 0.
            angle = (angle + 90.0 + 360.0) % 360.0;
            newSlot = (int) (angle / (360.0f / 12)) % 12;
        }

        int action = event.getActionMasked();
        // Down and move only change the highlight; release acts, and any other action such as
        // cancel does nothing.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            if (action == MotionEvent.ACTION_UP) {
                if (newSlot == -2) {
                    // The listener must be a ChatCallback whose owner is a Hud, or these casts
                    // throw.
                    if (listener != null) ((Hud) ((ChatCallback) listener).owner).hideWeaponWheel();
                } else if (newSlot >= 0) {
                    int weapon = weaponForSlot(newSlot);
                    if (weapon >= 0 && listener != null) {
                        Hud hud = (Hud) ((ChatCallback) listener).owner;
                        try {
                            Hud.setWeapon(hud, weapon);
                        } catch (UnsatisfiedLinkError e) {
                            Log.e("Hud", "setArmedWeaponId missing", e);
                        }
                        hud.hideWeaponWheel();
                    }
                } else {
                    if (listener != null) ((Hud) ((ChatCallback) listener).owner).hideWeaponWheel();
                }
            }
        } else {
            if (newSlot >= 0) {
                int weaponId = slotWeaponOrder[newSlot];
                int total = slotWeaponIds[weaponId];
                boolean has = weaponId == 0 || total > 0 || weaponId == 1;
                // Empty wedges are skipped, so the highlight stays on the last filled wedge, and a
                // redraw is requested only on a real change.
                if (has && selectedSlot != newSlot) {
                    selectedSlot = newSlot;
                    invalidate();
                }
            }
        }
        // Every event is reported handled, including those outside the ring.
        return true;
    }

    @Override
    public final void onVisibilityChanged(View view, int v) {
        super.onVisibilityChanged(view, v);
        // Each time the view becomes visible, a k_2 built from 15 and this view is posted to run
        // later on the UI thread.
        if (v == View.VISIBLE) {
            post(new k_2(15, this));
        }
    }
}
