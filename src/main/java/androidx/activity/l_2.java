/*
 * Executor that holds one task until the activity's decor view next draws. execute() stores the
 * task, replacing any earlier one, and either posts it for the next animation frame through k_2
 * kind 0 or forces a draw. onDraw() runs and clears the task; after the fully drawn report, or
 * once ten seconds pass with nothing pending, it posts itself to unregister, because an
 * OnDrawListener cannot be removed inside onDraw.
 */
package androidx.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Executor;

public final class l_2 implements Executor, ViewTreeObserver.OnDrawListener, Runnable {
    public Runnable l;
    public final FragmentActivity n;
    public final long k;
    public boolean m;

    public l_2(FragmentActivity activity) {
        this.n = activity;
        // stop listening for draws ten seconds after creation
        this.k = SystemClock.uptimeMillis() + 10000L;
        this.m = false;
    }

    /**
     * Registers the draw listener at most once while m is true; until then execute() takes the
     * animation-post path.
     */
    public final void a(View view) {
        if (this.m) {
            return;
        }
        this.m = true;
        view.getViewTreeObserver().addOnDrawListener(this);
    }

    @Override
    public final void execute(Runnable runnable) {
        this.l = runnable;
        View decorView = this.n.getWindow().getDecorView();
        if (!this.m) {
            decorView.postOnAnimation(new k_2(0, this));
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            decorView.invalidate();
        } else {
            decorView.postInvalidate();
        }
    }

    @Override
    public final void onDraw() {
        Runnable runnable = this.l;
        if (runnable != null) {
            runnable.run();
            this.l = null;
            FullyDrawnReporter reporter = this.n.getFullyDrawnReporter();
            // The reporter reads its flag under its own lock.
            boolean reported = reporter.isFullyDrawnReported();
            if (reported) {
                this.m = false;
                this.n.getWindow().getDecorView().post(this);
            }
        } else if (SystemClock.uptimeMillis() > this.k) {
            this.m = false;
            this.n.getWindow().getDecorView().post(this);
        }
    }

    @Override
    public final void run() {
        this.n.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this);
    }
}
