/*
 * Draws a full-screen radial action wheel and turns touches on it into commands. populateItems
 * fills the item lists and their parallel icon lists, and updateRadii derives every radius and the
 * centre from the view size. onDraw reads that geometry to paint the sectors, the orbit slots, the
 * close hub and the title. onTouchEvent uses the same geometry to track the highlighted main, sub
 * or hub target while the finger is down. On release it hides the wheel through the listener's
 * hud, then passes the chosen item to Hud.handleRadialAction.
 */
package com.calbetia.roleplay.game.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.activity.k_2;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.calbetia.roleplay.R;

import app.hud.HudCallbacks;
import app.hud.RadialItem;
import app.hud.RadialListener;

import java.util.ArrayList;

/**
 * GTA-style radial wheel: a ring of main actions around a close hub, with up to three extra
 * slots on an orbit between the hub and the ring.
 */
public class GtaRadialInventoryView extends View {
    public static final int DEFAULT_STATE = 0;

    /**
     * Geometry fields stay zero until updateRadii runs with a non-zero size; onDraw and
     * onTouchEvent both depend on them being current.
     */
    public float centerX;
    public float centerY;
    public float outerRadius;
    public float ringRadius;
    public float hubRadius;
    public float slotRadius;
    public float orbitRadius;

    /**
     * The listener is cast to HudCallbacks on release, so any other RadialListener implementation
     * would fail at that cast.
     */
    public RadialListener listener;
    public final ArrayList mainItems = new ArrayList();
    public final ArrayList subItems  = new ArrayList();
    /**
     * Icon lists are parallel to the item lists by index and hold null where no drawable resolved,
     * so drawing code checks for null before use.
     */
    public final ArrayList mainIcons = new ArrayList();
    public final ArrayList subIcons  = new ArrayList();
    /**
     * Selection sentinels: -1 means nothing is highlighted, and selectedMainIndex uses -2 for the
     * close hub; at most one of the two indices is non-negative at a time.
     */
    public int selectedMainIndex = -1;
    public int selectedSubIndex  = -1;
    public String title = "ACTIONS";

    public final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint selectedSectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint centerDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint hubPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint hubStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint subPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint subStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint titleBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final Typeface typeface;

    public GtaRadialInventoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface tf;
        // Falls back through two bundled fonts to the platform bold face, so typeface is never
        // left unassigned even if resource lookup throws.
        try { tf = ResourcesCompat.getFont(context, R.font.actaywidebold); }
        catch (Exception e) {
            try { tf = ResourcesCompat.getFont(context, R.font.montserrat_medium); }
            catch (Exception e2) { tf = Typeface.DEFAULT_BOLD; }
        }
        typeface = tf;

        sectorPaint.setStyle(Paint.Style.FILL);
        sectorPaint.setColor(0x66202830);

        selectedSectorPaint.setStyle(Paint.Style.FILL);
        selectedSectorPaint.setColor(0xE6F5C518);

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(dpToPx(1.8f));
        ringPaint.setColor(0xDDFFFFFF);

        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(dpToPx(1.1f));
        tickPaint.setColor(0x99FFFFFF);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);

        centerDotPaint.setStyle(Paint.Style.FILL);
        centerDotPaint.setColor(0x33101820);

        hubPaint.setStyle(Paint.Style.FILL);
        hubPaint.setColor(0xF21A1F27);

        hubStrokePaint.setStyle(Paint.Style.STROKE);
        hubStrokePaint.setStrokeWidth(dpToPx(1.6f));
        hubStrokePaint.setColor(0xBBFFFFFF);

        subPaint.setStyle(Paint.Style.FILL);
        subPaint.setColor(0x55182028);

        subStrokePaint.setStyle(Paint.Style.STROKE);
        subStrokePaint.setStrokeWidth(dpToPx(1.6f));
        subStrokePaint.setColor(0xDDFFFFFF);

        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTypeface(typeface);
        labelPaint.setFakeBoldText(true);

        titleBackgroundPaint.setStyle(Paint.Style.FILL);
        titleBackgroundPaint.setColor(0xFFF5C518);
        titlePaint.setColor(0xFF111111);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTypeface(typeface);
        titlePaint.setLetterSpacing(0.10f);
        titlePaint.setTextSize(spToPx(11f));
        titlePaint.setFakeBoldText(true);

        backgroundPaint.setStyle(Paint.Style.FILL);

        // Fills the lists in on-foot mode at construction, so the wheel has items before any
        // caller picks a mode.
        setVehicleMode(false);
        setClickable(true); setFocusable(true);
    }

    public void setListener(RadialListener l) { listener = l; }

    public void setVehicleMode(boolean vehicle) {
        populateItems(vehicle, false);
    }

    /**
     * op selects the vehicle set (10 main, 3 sub) over the on-foot set (6 main, 1 sub); s only
     * changes the seat belt label to UNBUCKLE. Both selections are cleared because old indices may
     * point past the new lists.
     */
    public final void populateItems(boolean op, boolean s) {
        mainItems.clear();
        subItems.clear();
        selectedMainIndex = -1;
        selectedSubIndex = -1;
        if (op) {
            title = "VEHICLE";
            mainItems.add(new RadialItem("ENGINE", R.drawable.ic_radial_engine, "/engine"));
            mainItems.add(new RadialItem("LIGHTS", R.drawable.ic_radial_lights, "/v lights"));
            mainItems.add(new RadialItem("LOCK", R.drawable.ic_radial_lock, "/lock"));
            mainItems.add(new RadialItem("HAZARD", R.drawable.ic_radial_hazard, "@hazard"));
            mainItems.add(new RadialItem("LEFT", R.drawable.ic_radial_left, "@left"));
            mainItems.add(new RadialItem("RIGHT", R.drawable.ic_radial_right, "@right"));
            mainItems.add(new RadialItem(s ? "UNBUCKLE" : "SEATBELT", R.drawable.ic_radial_seatbelt, "/seatbelt"));
            mainItems.add(new RadialItem("WINDOWS", R.drawable.ic_radial_windows, "/v windows"));
            mainItems.add(new RadialItem("TRUNK", R.drawable.ic_radial_trunk, "/v trunk"));
            mainItems.add(new RadialItem("HOOD", R.drawable.ic_radial_hood, "/v hood"));
            subItems.add(new RadialItem("CAMERA", R.drawable.ic_radial_camera, "@camera"));
            subItems.add(new RadialItem("RADIO", R.drawable.ic_radial_radio, "@radio"));
            subItems.add(new RadialItem("EXIT", R.drawable.ic_radial_exit, "@exit"));
        } else {
            title = "ACTIONS";
            mainItems.add(new RadialItem("LOCK", R.drawable.ic_radial_lock, "/lock"));
            mainItems.add(new RadialItem("VEST", R.drawable.ic_radial_vest, "/inventory"));
            mainItems.add(new RadialItem("MEDKIT", R.drawable.ic_radial_medkit, "/inventory"));
            mainItems.add(new RadialItem("BANDAGE", R.drawable.ic_radial_bandage, "/inventory"));
            mainItems.add(new RadialItem("PAIN", R.drawable.ic_radial_pain, "/inventory"));
            mainItems.add(new RadialItem("BAG", R.drawable.ic_radial_bag, "/bp"));
            subItems.add(new RadialItem("CAMERA", R.drawable.ic_radial_camera, "@camera"));
        }
        mainIcons.clear(); subIcons.clear();
        for (Object obj : mainItems) {
            RadialItem i = (RadialItem) obj;
            // mutate gives each icon its own state, so the setTint calls in onDraw do not recolour
            // the same drawable used elsewhere.
            Drawable d = ContextCompat.getDrawable(getContext(), i.iconRes);
            mainIcons.add(d != null ? d.mutate() : null);
        }
        for (Object obj : subItems) {
            RadialItem i = (RadialItem) obj;
            Drawable d = ContextCompat.getDrawable(getContext(), i.iconRes);
            subIcons.add(d != null ? d.mutate() : null);
        }
        // Before the first layout getWidth and getHeight are 0, so updateRadii returns early and
        // onSizeChanged or onDraw fill in the geometry later.
        updateRadii(getWidth(), getHeight());
        invalidate(); requestLayout();
    }

    @Override public final void onSizeChanged(int w, int h, int ow, int oh) { super.onSizeChanged(w, h, ow, oh); updateRadii(w, h); }

    /**
     * All radii scale from the shorter side. For a 1000x800 view: outer 320, ring 179.2, hub 70.4,
     * slot 33.6, orbit (70.4+179.2)*0.52 ≈ 129.8, so sub slots sit roughly midway between hub and
     * ring.
     */
    public final void updateRadii(int w, int h) {
        if (w <= 0 || h <= 0) return;
        outerRadius = Math.min(w, h) * 0.40f;
        ringRadius  = outerRadius * 0.56f;
        hubRadius   = outerRadius * 0.22f;
        slotRadius  = outerRadius * 0.105f;
        orbitRadius = (hubRadius + ringRadius) * 0.52f;
        centerX = w * 0.5f; centerY = h * 0.5f;
    }

    /**
     * Angles are in degrees with screen y pointing down, so -90 is straight above the centre and
     * all slots lie in the upper half. Any count above three gets the three-slot layout, and
     * callers clamp extra indices to the last angle, which stacks them on one spot.
     */
    public static float[] anglesFor(int c) {
        if (c <= 0) return new float[0];
        if (c == 1) return new float[]{-90f};
        if (c == 2) return new float[]{-150f, -30f};
        return new float[]{-160f, -90f, -20f};
    }

    // -- Drawing ----------------------------------------------------------------------------------
    @Override public final void onDraw(Canvas c) {
        super.onDraw(c);
        if (getWidth() <= 0 || getHeight() <= 0) return;
        // Guards the case where drawing happens before onSizeChanged delivered a usable size.
        if (outerRadius <= 0f) updateRadii(getWidth(), getHeight());

        RadialGradient g = new RadialGradient(centerX, centerY,
                Math.max(getWidth(), getHeight()) * 0.72f,
                0x33000000, 0xAA000000, Shader.TileMode.CLAMP);
        backgroundPaint.setShader(g);
        c.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
        backgroundPaint.setShader(null);

        // A translucent disc 2dp wider than the outer ring serves as the backdrop behind the
        // sectors.
        c.drawCircle(centerX, centerY, outerRadius + dpToPx(2.0f), centerDotPaint);

        // With no main items, count is forced to 1 so a single near-full sector still draws. The
        // label code below checks indices against mainItems.size() to avoid reading past the empty
        // list.
        int count = Math.max(mainItems.size(), 1);
        float swg = 360f / count;
        // Starting half a sector before -90 centres sector 0 on the top. With 6 items, sw is 60
        // and sector 0 spans -120 to -60.
        float start = -90 - swg * 0.5f;
        for (int i = 0; i < count; i++) {
            float a1 = start + (swg * i);
            // Each sector starts 0.7 degrees late and sweeps 1.4 degrees short, which leaves a
            // small gap on both sides; the sweep never drops below 1 degree.
            float a2 = a1 + 0.7f;
            RectF os = new RectF(centerX-outerRadius, centerY-outerRadius, centerX+outerRadius, centerY+outerRadius);
            RectF is = new RectF(centerX-ringRadius,  centerY-ringRadius,  centerX+ringRadius,  centerY+ringRadius);
            Path p = new Path();
            p.arcTo(os, a2, Math.max(1f, swg - 1.4f), false);
            // The inner arc runs backward from the outer arc's end angle. arcTo with forceMoveTo
            // false joins the two arcs with straight edges, so close produces an annular wedge.
            p.arcTo(is, a2 + Math.max(1f, swg - 1.4f), -Math.max(1f, swg - 1.4f), false);
            p.close();
            boolean sel = i == selectedMainIndex;
            c.drawPath(p, sel ? selectedSectorPaint : sectorPaint);

            // The tick sits on the sector's start edge, inset 1dp from both rings so it stays
            // inside the band.
            float ang = (float) Math.toRadians(a1);
            c.drawLine(centerX + (float)Math.cos(ang)*(ringRadius + dpToPx(1.0f)),
                       centerY + (float)Math.sin(ang)*(ringRadius+dpToPx(1.0f)),
                       centerX + (float)Math.cos(ang)*(outerRadius - dpToPx(1.0f)),
                       centerY + (float)Math.sin(ang)*(outerRadius-dpToPx(1.0f)),
                       tickPaint);

            float mid  = (float) Math.toRadians(a1 + swg * 0.5f);
            // Icon and label centre on the sector's mid-angle, at 52% of ring+outer, which is
            // slightly outward of the band's middle.
            float mr   = (ringRadius + outerRadius) * 0.52f;
            float ix   = centerX + (float) Math.cos(mid) * mr, iy = centerY + (float) Math.sin(mid) * mr;

            int color = sel ? 0xFF1A1400 : Color.WHITE;
            Drawable icon = i < mainIcons.size() ? (Drawable) mainIcons.get(i) : null;
            // The icon is capped at 22dp or 42% of the band width. For the 320/179.2 example the
            // band gives about 59px, so 22dp wins on typical densities.
            float iconSize = Math.min(dpToPx(22), (outerRadius-ringRadius) * 0.42f);
            // Short labels without an icon are drawn large in place of the icon
            boolean labelOnly = i < mainItems.size() && ((RadialItem) mainItems.get(i)).label.length() <= 3
                    && icon == null;
            if (icon != null) {
                // Bounds place 78% of the icon above the anchor and 22% below, leaving room for
                // the label baseline at iy + 0.55*iconSize.
                icon.setBounds((int)(ix-iconSize*0.5f),(int)(iy-iconSize*0.78f),
                         (int)(ix+iconSize*0.5f),(int)(iy+iconSize*0.22f));
                icon.setTint(color); icon.draw(c);
            }
            labelPaint.setColor(color);
            if (labelOnly) {
                labelPaint.setTextSize(Math.min(spToPx(18),(outerRadius-ringRadius)*0.48f));
                labelPaint.setLetterSpacing(0.04f);
                c.drawText(((RadialItem) mainItems.get(i)).label, ix, iy+spToPx(6), labelPaint);
            } else {
                labelPaint.setTextSize(Math.min(spToPx(7.5f),(outerRadius-ringRadius)*0.22f));
                labelPaint.setLetterSpacing(0.06f);
                if (i < mainItems.size())
                    c.drawText(((RadialItem) mainItems.get(i)).label, ix, iy+iconSize*0.55f, labelPaint);
            }
        }

        c.drawCircle(centerX, centerY, outerRadius, ringPaint);
        c.drawCircle(centerX, centerY, ringRadius,  ringPaint);

        // Sub slots draw after the ring outlines so their fill and stroke sit on top. Selected
        // slots reuse the yellow sector fill.
        float[] sa = anglesFor(subItems.size());
        for (int i = 0; i < subItems.size(); i++) {
            float a    = (float) Math.toRadians(sa[Math.min(i, sa.length-1)]);
            float ox   = centerX + (float) Math.cos(a) * orbitRadius;
            float oy   = centerY + (float) Math.sin(a) * orbitRadius;
            boolean sel = i == selectedSubIndex;
            c.drawCircle(ox, oy, slotRadius, sel ? selectedSectorPaint : subPaint);
            c.drawCircle(ox, oy, slotRadius, subStrokePaint);

            Drawable ico = i < subIcons.size() ? (Drawable) subIcons.get(i) : null;
            float    sz  = slotRadius * 0.78f;
            if (ico != null) {
                ico.setBounds((int)(ox-sz*0.5f),(int)(oy-sz*0.62f),(int)(ox+sz*0.5f),(int)(oy+sz*0.38f));
                ico.setTint(sel ? 0xFF1A1400 : Color.WHITE);
                ico.draw(c);
            }
            labelPaint.setColor(sel ? 0xFF1A1400 : Color.WHITE);
            labelPaint.setTextSize(spToPx(6.2f));
            labelPaint.setLetterSpacing(0.05f);
            c.drawText(((RadialItem) subItems.get(i)).label, ox, oy + slotRadius * 0.78f, labelPaint);
        }

        c.drawCircle(centerX, centerY, hubRadius, hubPaint);
        c.drawCircle(centerX, centerY, hubRadius, hubStrokePaint);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setLetterSpacing(0f);
        labelPaint.setTextSize(spToPx(20f));
        // Hub text is centred by Align.CENTER horizontally, and the sp offsets stack the glyph
        // above the CLOSE caption.
        c.drawText("\u2715", centerX, centerY - spToPx(2f), labelPaint);
        labelPaint.setTextSize(spToPx(8f)); labelPaint.setLetterSpacing(0.16f);
        c.drawText("CLOSE", centerX, centerY + spToPx(14f), labelPaint);

        // The title pill is at least 88sp wide, or the text width plus 28dp of padding. It sits
        // 26dp above the outer circle's top, with the baseline at 72% of its height.
        float cw = Math.max(spToPx(88f), titlePaint.measureText(title) + dpToPx(28f));
        float ch = spToPx(22f), cy = centerY - outerRadius - dpToPx(26f);
        c.drawRoundRect(new RectF(centerX-cw*0.5f, cy, centerX+cw*0.5f, cy+ch), dpToPx(5), dpToPx(5), titleBackgroundPaint);
        c.drawText(title, centerX, cy+ch*0.72f, titlePaint);
    }

    @Override public final boolean onTouchEvent(MotionEvent e) {
        float x    = e.getX(), y = e.getY();
        float dx   = x - centerX, dy = y - centerY;
        float dist = (float) Math.hypot(dx, dy);
        int   act  = e.getActionMasked();

        // Touches within 58dp of the left edge are not consumed, so they pass to whatever lies
        // beneath this view.
        if (x < dpToPx(58)) return false;

        if (act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_MOVE) {
            // Hit priority on down/move is sub slot, then hub, then ring band. The band is widened
            // to ringRadius-2dp .. outerRadius+4dp to make edges easier to hit.
            selectedSubIndex = findSubItemAt(x, y);
            if (selectedSubIndex >= 0) selectedMainIndex = -1;
            // -2 marks the close hub
            else if (dist <= hubRadius) { selectedMainIndex = -2; selectedSubIndex = -1; }
            else if (dist <= outerRadius + dpToPx(4)
                      && dist >= ringRadius - dpToPx(2)
                      && !mainItems.isEmpty()) {
                // Converts atan2 to degrees measured clockwise from straight up, then shifts by
                // half a sector so sector boundaries land on integers. Example with 6 items: a
                // touch straight right gives 0+90=90, then (90+30)/60 = 2, so it selects index 2.
                double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360;
                int c    = mainItems.size(); float sw2 = 360f / c;
                angle    = ((angle + sw2 * 0.5f) % 360) / sw2;
                selectedMainIndex = (int) angle;
                // Truncation keeps the index within 0..count-1 for angles in [0,360); the range
                // check covers any out-of-range result.
                if (selectedMainIndex < 0 || selectedMainIndex >= mainItems.size()) selectedMainIndex = -1;
                selectedSubIndex = -1;
            } else {
                selectedMainIndex = -1;
                if (act == MotionEvent.ACTION_DOWN) selectedSubIndex = -1;
            }
            invalidate(); return true;
        }
        // Release acts on the target highlighted by the last down/move, not on the release
        // position. The only position-based case is dismissal by lifting more than 12dp beyond the
        // outer ring away from any slot.
        if (act == MotionEvent.ACTION_UP) {
            if (selectedSubIndex >= 0 && selectedSubIndex < subItems.size()) {
                if (listener != null) {
                    RadialItem item = (RadialItem) subItems.get(selectedSubIndex);
                    Hud hud = ((HudCallbacks) listener).hud;
                    if (item != null) "@radio".equals(item.command);
                    // The wheel is hidden before the item is dispatched through
                    // Hud.handleRadialAction.
                    hud.hideInventoryRadial();
                    Hud.handleRadialAction(hud, item);
                }
                // Sub-item release returns early so the main-item branches below never also fire
                // on the same gesture.
                selectedMainIndex = selectedSubIndex = -1; invalidate(); return true;
            }
            boolean ctr = selectedMainIndex == -2;
            if (ctr) { if (listener != null) ((HudCallbacks) listener).hud.hideInventoryRadial(); }
            else if (selectedMainIndex >= 0 && selectedMainIndex < mainItems.size()) {
                if (listener != null) {
                    RadialItem item = (RadialItem) mainItems.get(selectedMainIndex);
                    Hud hud = ((HudCallbacks) listener).hud;
                    if (item != null) "@radio".equals(item.command);
                    hud.hideInventoryRadial();
                    Hud.handleRadialAction(hud, item);
                }
            } else if (dist > outerRadius + dpToPx(12) && findSubItemAt(x, y) < 0) {
                if (listener != null) ((HudCallbacks) listener).hud.hideInventoryRadial();
            }
            // Every release clears both selections and consumes the event, including releases that
            // hit nothing, such as the gap between hub and ring.
            selectedMainIndex = selectedSubIndex = -1; invalidate(); return true;
        }
        return super.onTouchEvent(e);
    }

    /**
     * Hit radius is the slot radius plus 6dp of slack, using the same angle clamping as onDraw.
     * The lowest index wins when slots overlap.
     */
    public final int findSubItemAt(float x, float y) {
        if (subItems.isEmpty()) return -1;
        float[] angles = anglesFor(subItems.size());
        float   r      = slotRadius + dpToPx(6);
        for (int i = 0; i < subItems.size(); i++) {
            float a  = (float) Math.toRadians(angles[Math.min(i, angles.length-1)]);
            float ox = centerX + (float) Math.cos(a) * orbitRadius;
            float oy = centerY + (float) Math.sin(a) * orbitRadius;
            if (Math.hypot(x-ox, y-oy) <= r) return i;
        }
        return -1;
    }

    @Override public final void onVisibilityChanged(View c, int vis) {
        super.onVisibilityChanged(c, vis);
        // Each time the view becomes visible, a k_2 built with 14 and this view is posted to run
        // after the current message, not synchronously.
        if (vis == VISIBLE) post(new k_2(14, this));
    }

    public final float dpToPx(float dp) { return dp * getResources().getDisplayMetrics().density; }
    /**
     * scaledDensity includes the user's font scale, so text sizes follow accessibility settings
     * while dp-based shapes do not.
     */
    public final float spToPx(float sp) { return sp * getResources().getDisplayMetrics().scaledDensity; }
}
