/*
 * Keeps one set of speedometer views for the game screen and shows or hides them. The constructor
 * binds the views under the speedometer root and registers itself as instance. hide() clears the
 * static visible, locked and animating flags and hides the root. show() acts only once visible has
 * been set again and suppressed is false. Updates meant for the Hud itself go through Hud.instance
 * on its activity's UI thread. Every method copes with a missing speedometer layout by returning
 * early when root is null.
 */
package app.hud;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.dispatch.TaskRunnable;
import hudtask.HudRunnable;
import com.calbetia.roleplay.R;
import com.calbetia.roleplay.game.ui.Hud;
import com.calbetia.roleplay.launcher.util.SeekArc;
import com.nvidia.devtech.NvEventQueueActivity;

/**
 * Holds the HUD views plus static flags that hide() and show() read and reset.
 */
public final class HudOverlay {
    /**
     * Holds the overlay built most recently. It is assigned before the root lookup, so it is set
     * even when the activity has no speedometer layout.
     */
    public static HudOverlay instance;
    public static volatile boolean active;
    public static final int COLOR_GOLD = Color.parseColor("#FFFFD400");
    public static final int COLOR_RED = Color.parseColor("#FFFF5555");
    public static final int COLOR_WHITE = Color.parseColor("#FFFFFFFF");
    public static final int COLOR_WHITE_DIM = Color.parseColor("#AAFFFFFF");
    public static final int COLOR_ALERT = Color.parseColor("#FFFF5555");
    /**
     * show() does nothing while this is false, and hide() sets it back to false.
     */
    public static volatile boolean visible = false;
    /**
     * Cleared by hide() together with visible and locked.
     */
    public static volatile boolean animating = false;
    public static volatile boolean locked = false;
    public NvEventQueueActivity activity;
    public ImageView speedIcon;
    public TextView speedText;
    public SeekArc speedArc;
    public ImageView fuelIcon;
    public TextView fuelText;
    public SeekArc fuelArc;
    public ConstraintLayout root;
    public ImageView batteryIcon;
    public ImageView engineIcon;
    public ImageView lightsIcon;
    public TextView batteryText;
    public SeekArc batteryArc;
    public ImageView lockIcon;
    public ImageView beltIcon;
    public ImageView iconRight;
    public TextView coinsValue;
    /**
     * While true, show() leaves the root untouched.
     */
    public boolean suppressed;
    public ProgressBar healthBar;
    public ProgressBar batterySegBar;
    public ImageView statusIcon;
    public TextView statusLabel;
    public ImageView badgeIcon;
    public ImageView alertIcon;
    public ImageView markerIcon;
    /** Hazard, left and right indicator icons; TaskRunnable kind 23 wires their clicks. */
    public ImageView iconE;
    public ImageView iconF;
    public ImageView iconG;

    /**
     * Binds the speedometer views found on the activity, hides the speedometer until native code
     * shows it, wires the icon clicks (TaskRunnable kind 23) and hides it while the keyboard is open.
     */
    public HudOverlay(NvEventQueueActivity activity) {
        this.activity = activity;
        instance = this;
        // Without this layout every view field stays null, and hide(), show() and setCounter
        // return early or skip their work.
        root = activity.findViewById(R.id.speedometer);
        if (root == null) {
            return;
        }
        speedIcon = root.findViewById(R.id.speed_icon);
        speedText = root.findViewById(R.id.speed_text);
        speedArc = root.findViewById(R.id.speed_arc);
        fuelIcon = root.findViewById(R.id.fuel_icon);
        fuelText = root.findViewById(R.id.fuel_text);
        fuelArc = root.findViewById(R.id.fuel_arc);
        batteryIcon = root.findViewById(R.id.battery_icon);
        batteryText = root.findViewById(R.id.battery_text);
        batteryArc = root.findViewById(R.id.battery_arc);
        engineIcon = root.findViewById(R.id.engine_icon);
        lightsIcon = root.findViewById(R.id.lights_icon);
        lockIcon = root.findViewById(R.id.lock_icon);
        beltIcon = root.findViewById(R.id.belt_icon);
        iconRight = root.findViewById(R.id.beam_icon);
        coinsValue = root.findViewById(R.id.coins_value);
        healthBar = root.findViewById(R.id.vehicle_health_bar);
        batterySegBar = root.findViewById(R.id.battery_seg_bar);
        statusIcon = root.findViewById(R.id.status_icon);
        statusLabel = root.findViewById(R.id.status_label);
        badgeIcon = root.findViewById(R.id.badge_icon);
        alertIcon = root.findViewById(R.id.alert_icon);
        markerIcon = root.findViewById(R.id.marker_icon);
        iconE = root.findViewById(R.id.hazard_icon);
        iconF = root.findViewById(R.id.left_icon);
        iconG = root.findViewById(R.id.right_icon);
        root.setVisibility(View.GONE);
        // run() is called directly rather than posted, so the click wiring happens now, after
        // every icon above has been bound.
        new TaskRunnable(23, this).run();
        // The listener is added last, once all view fields are set.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this, root));
    }

    // Posts an update with the given value to the HUD on its UI thread.
    public static void postToHud(HudOverlay controller, int value) {
        // The update goes to Hud.instance and is dropped when no Hud exists yet. HudRunnable
        // receives the Hud, the value and 2.
        Hud hud = Hud.instance;
        if (hud == null) {
            return;
        }
        hud.activity.runOnUiThread(new HudRunnable(hud, value, 2));
    }

    /**
     * Clears any tint so that opacity alone shows the state: full when on, 40% when off. A null
     * view is ignored.
     */
    public static void setIconState(ImageView img, boolean on) {
        if (img == null) {
            return;
        }
        img.setImageTintList(null);
        img.setAlpha(on ? 1f : 0.4F);
    }

    /**
     * The flags are reset even when root is null. The engine and light reset is posted whether or
     * not the HUD was already hidden.
     */
    public final void hide() {
        visible = false;
        locked = false;
        animating = false;
        if (root == null) {
            return;
        }
        // When the root is already hidden, no view changes. Only the reset is posted, so a
        // repeated hide() still reaches the Hud.
        if (root.getVisibility() == View.GONE) {
            Hud hud = Hud.instance;
            if (hud != null) {
                hud.activity.runOnUiThread(new HudUpdateTask(hud, false, false));
            }
            return;
        }
        // Opacity drops to zero before hiding, and show() puts it back to 1.
        root.setAlpha(0f);
        root.setVisibility(View.GONE);
        Hud hud = Hud.instance;
        if (hud != null) {
            hud.activity.runOnUiThread(new HudUpdateTask(hud, false, false));
        }
    }

    /**
     * The value is cut toward zero, clamped to 0..999999 and zero-padded to six digits. For
     * example, 42.7 gives "000042", -5 gives "000000" and 1234567 gives "999999".
     */
    public final void setCounter(float v) {
        if (coinsValue != null) {
            coinsValue.setText(String.format("%06d", Math.min(Math.max(0, (int) v), 999999)));
        }
    }

    /**
     * This does nothing after hide() until the visible flag is set again, and nothing while
     * suppressed.
     */
    public final void show() {
        if (!visible || root == null || suppressed) {
            return;
        }
        // An already visible root only gets its opacity restored.
        if (root.getVisibility() == View.VISIBLE) {
            if (root.getAlpha() < 1f) {
                root.setAlpha(1f);
            }
            return;
        }
        // Opacity is restored before the root becomes visible, so it never appears at the zero
        // opacity that hide() left.
        root.setAlpha(1f);
        root.setVisibility(View.VISIBLE);
    }
}
