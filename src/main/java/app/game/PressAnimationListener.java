/*
 * Gives press feedback by scaling the view passed to the constructor, which is animated regardless
 * of which view the event came from.
 */
package app.game;

import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Touch listener of a server row: the row shrinks to 0.92 while pressed and scales back on
 * release or cancel. It never consumes the touch, so the row's click listener still fires.
 */
public final class PressAnimationListener implements View.OnTouchListener {
    public final FragmentActivity activity;
    public final View view;

    public PressAnimationListener(FragmentActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each call starts a new 100 ms animation from the current scale, so a tap
                // released partway through the shrink reverses from where it stopped.
                this.view.animate().scaleX(0.92f).scaleY(0.92f).setDuration(100L).start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100L).start();
                break;
            default:
                break;
        }
        return false;
    }
}
