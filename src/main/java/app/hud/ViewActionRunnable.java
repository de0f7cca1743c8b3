/*
 * Runs deferred work on one view chosen by action code. Action 0 eases the view back to full scale
 * over 110 ms. Action 1 asks the input method to show the soft keyboard for the view. Any other
 * code scales a phone-sized layout once to suit the screen. The once-only rule relies on the
 * tag_ui_scale_applied tag, which stores the chosen scale as a Float.
 */
package app.hud;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import app.game.GameJoinUtils;
import com.calbetia.roleplay.R;

public final class ViewActionRunnable implements Runnable {
    public final int action;
    public final View view;

    public ViewActionRunnable(View view, int action) { this.action = action; this.view = view; }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                view.animate().scaleX(1f).scaleY(1f).setDuration(110)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
                break;
            }

            case 1: {
                InputMethodManager imm = (InputMethodManager)
                        view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, 0);
                break;
            }

            default: {
                View v = view;
                if (v != null) {
                    Context ctx = v.getContext();
                    // A null context counts as a phone. Otherwise the smallest width must be under
                    // 600 dp and the screen-size class must be below large.
                    boolean phone = ctx == null
                            || ctx.getResources().getConfiguration().smallestScreenWidthDp < 600
                            && (ctx.getResources().getConfiguration().screenLayout
                                    & Configuration.SCREENLAYOUT_SIZE_MASK)
                                    < Configuration.SCREENLAYOUT_SIZE_LARGE;
                    if (phone && !(v.getTag(R.id.tag_ui_scale_applied) instanceof Float)) {
                        // Scale relative to a 360dp reference width, clamped to 0.9..1.48.
                        Context scaleContext = v.getContext();
                        float scale;
                        if (scaleContext == null) {
                            scale = 1f;
                        } else {
                            DisplayMetrics metrics = scaleContext.getResources().getDisplayMetrics();
                            // The scale is the shorter screen side in dp divided by 360. Example:
                            // 1440 px at density 2.75 gives about 523.6 dp, a scale of about 1.45,
                            // which is inside the clamp.
                            scale = Math.min(metrics.widthPixels, metrics.heightPixels)
                                    / metrics.density / 360f;
                            if (scale < 0.9f) {
                                scale = 0.9f;
                            }
                            if (scale > 1.48f) {
                                scale = 1.48f;
                            }
                        }
                        // The tag is stored even when no scaling follows, so later runs skip the
                        // view. Scales within 0.04 of 1 are left alone; for example, 1080 px at
                        // density 3 gives exactly 1.0.
                        v.setTag(R.id.tag_ui_scale_applied, Float.valueOf(scale));
                        if (!(Math.abs(scale - 1f) < 0.04f)) {
                            GameJoinUtils.scaleViewTree(v, scale);
                        }
                    }
                }
                break;
            }
        }
    }
}
