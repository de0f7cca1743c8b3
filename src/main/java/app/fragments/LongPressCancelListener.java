/*
 * Long-press handler for START and its label. It cancels an active join and consumes the press;
 * when idle it returns false.
 */
package app.fragments;

import android.view.View;

import app.game.LiveStreamStatus;

public final class LongPressCancelListener implements View.OnLongClickListener {
    public final HomeFragment fragment;

    public LongPressCancelListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onLongClick(View v) {
        if (!LiveStreamStatus.active) {
            return false;
        }
        fragment.cancelJoin();
        return true;
    }
}
