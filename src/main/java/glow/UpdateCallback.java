/*
 * attach must run before start, and minRadius, maxRadius, intensity and durationMs should be set
 * before start. start reads the duration once, while every frame reads the other three. The
 * animator moves 0 to 1 and back forever, and each frame maps that fraction linearly onto both
 * blur radius and alpha.
 */
package glow;

import android.animation.ValueAnimator;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Pulsing glow behind a HUD progress ring (API 31+). attach puts a round layer in the ring's
 * colour behind the ring, in the same FrameLayout; start runs an endless animation whose updates
 * swing the layer's blur radius between minRadius and maxRadius and its alpha up to intensity.
 */
public final class UpdateCallback implements ValueAnimator.AnimatorUpdateListener {
    public final ProgressBar ring;
    public final int color;
    /**
     * Blur radii in pixels at the two ends of the pulse. They are read on every frame, so a change
     * shows on the next one.
     */
    public float minRadius;
    public float maxRadius;
    public float intensity;
    /**
     * Read only by start, so changing it later does not affect an animator that is already
     * running.
     */
    public int durationMs;
    public View glowView;
    public ValueAnimator animator;

    public UpdateCallback(ProgressBar ring, int color) {
        this.ring = ring;
        this.color = color;
    }

    public final void attach(FrameLayout parent) {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        glowView = new View(parent.getContext());
        glowView.setBackground(dot);
        // The glow starts fully transparent, so nothing shows between attach and the first
        // animation frame.
        glowView.setAlpha(0f);
        // Same size and place as the ring, added just below it.
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams((FrameLayout.LayoutParams) ring.getLayoutParams());
        // Inserting at the ring's index pushes the ring one place up, so the glow is drawn first
        // and sits under it. If the ring is not a child, indexOfChild gives -1 and the glow goes
        // to index 0. The cast throws if the ring's params are not FrameLayout params.
        parent.addView(glowView, Math.max(0, parent.indexOfChild(ring)), lp);
    }

    public final void start() {
        // Without attach there is no view to animate, so start returns without creating an
        // animator.
        if (glowView == null) return;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMs);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // INFINITE repeats in REVERSE mode give a 0 to 1 to 0 pulse, and each half lasts
        // durationMs.
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(this);
        animator.start();
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float f = (Float) animation.getAnimatedValue();
        // For example, with minRadius 10, maxRadius 30 and intensity 0.8, fraction 0.5 gives
        // radius 20 and alpha 0.4. At fraction 0 the glow is fully transparent.
        float radius = minRadius + (maxRadius - minRadius) * f;
        glowView.setAlpha(intensity * f);
        // A new RenderEffect is built every frame. DECAL treats pixels beyond the view's edge as
        // transparent, so the blur fades out at the round layer's bounds.
        glowView.setRenderEffect(RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.DECAL));
    }
}
