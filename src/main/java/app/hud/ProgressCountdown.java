/*
 * Counts a NotificationPopup down, ticking every 10 ms. On each tick it sets the popup's progress
 * bar to the remaining share of tickMillis, and at the end it empties the bar and dismisses the
 * popup.
 */
package app.hud;

import android.os.CountDownTimer;
import android.widget.ProgressBar;

public final class ProgressCountdown extends CountDownTimer {
    public final NotificationPopup owner;
    public final long tickMillis;

    public ProgressCountdown(NotificationPopup n, long totalMillis, long tick) {
        super(totalMillis, 10);
        this.owner = n;
        this.tickMillis = tick;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        ProgressBar bar = owner.progressBar;
        if (bar != null) {
            // With tickMillis 5000, 2500 ms left gives 50; tickMillis must be nonzero.
            int progress = (int) (millisUntilFinished * 100 / tickMillis);
            bar.setProgress(progress);
        }
    }

    @Override
    public final void onFinish() {
        ProgressBar bar = owner.progressBar;
        if (bar != null) {
            bar.setProgress(0);
        }
        owner.dismiss();
    }
}
