package app.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Holds the context, activity manager and display metrics; the scale factor drops to zero on low-RAM devices.
 */
public final class MemorySizeCalculator {
    public final Context context;
    public final ActivityManager activityManager;
    public final DisplayMetrics screenMetrics;
    /**
     * Stays 1.0 unless the constructor finds a low-RAM device.
     */
    public float scaleFactor = 1.0f;

    public MemorySizeCalculator(Context context) {
        this.context = context;
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.screenMetrics = metrics;

        // A factor of 0 turns any size scaled by it into 0, for example 0.0 × 64 MB = 0.
        if (activityManager.isLowRamDevice()) {
            scaleFactor = 0.0f;
        }
    }
}
