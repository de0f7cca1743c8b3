/*
 * Stores a kind and a target, but onAnimationEnd ignores kind and always hides target, which must
 * be a View. GONE also removes the view from layout, so it takes no space.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Kind 1: when the fade-out of target (the chat box) ends, the view is hidden.
 */
public final class ViewAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object target;

    public ViewAnimatorListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        ((View) this.target).setVisibility(View.GONE);
    }
}
