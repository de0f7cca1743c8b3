/*
 * Holds the views and text of a notification card and a secondary card, plus the timer that
 * dismisses them. dismiss first cancels and clears the pending timer, so it can no longer fire
 * after a manual dismiss. It then plays the hide animation on each card that is currently visible
 * and marks that card gone. Cards that are already hidden or null are left alone, so calling
 * dismiss twice is harmless.
 */
package app.hud;

import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calbetia.roleplay.R;
import com.nvidia.devtech.NvEventQueueActivity;

/**
 * Notification popup state: the main popup card, a secondary card, their
 * texts, sizes, progress bar and the auto-dismiss timer.
 */
public final class NotificationPopup {
    /**
     * Used as the context for loading the hide animation.
     */
    public NvEventQueueActivity activity;
    public ConstraintLayout popupLayout;
    public FrameLayout popupContainer;
    public ImageView popupIcon;
    public TextView popupTitle;
    public TextView popupBody;
    public ConstraintLayout secondaryLayout;
    public View secondaryView;
    public TextView secondaryText;
    public int popupWidth;
    public int popupHeight;
    public String popupTitleText;
    public String popupBodyText;
    public String popupTag;
    /**
     * dismiss cancels this timer and sets it back to null.
     */
    public CountDownTimer dismissTimer;

    public ProgressBar progressBar;

    /**
     * Cancel the pending dismiss timer and hide any visible card with the
     * hide animation.
     */
    public final void dismiss() {
        NvEventQueueActivity na = this.activity;
        ConstraintLayout notifLayout = this.popupLayout;
        ConstraintLayout depsetElementLayout = this.secondaryLayout;
        // Cancel pending timer
        if (this.dismissTimer != null) {
            this.dismissTimer.cancel();
            this.dismissTimer = null;
        }
        // Only a visible card is animated, so a second dismiss plays nothing.
        if (notifLayout != null && notifLayout.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(na, R.anim.popup_hide_notification);
            notifLayout.startAnimation(anim);
            notifLayout.setVisibility(View.GONE);
        }
        // The secondary card is checked separately, so either card can be dismissed while the
        // other is already hidden.
        if (depsetElementLayout != null && depsetElementLayout.getVisibility() == View.VISIBLE) {
            Animation anim2 = AnimationUtils.loadAnimation(na, R.anim.popup_hide_notification);
            depsetElementLayout.startAnimation(anim2);
            depsetElementLayout.setVisibility(View.GONE);
        }
    }
}
