package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowChoreographer;

/** Runs the main looper until a condition holds; the app's answers (Volley, executors) arrive there. */
public final class Wait {

    private Wait() {
    }

    /**
     * Idles the main looper every 10 ms until {@code condition} holds or {@code millis} pass. Frame
     * callbacks are paused, so views that draw every frame don't keep the looper busy forever.
     */
    public static boolean until(BooleanSupplier condition, long millis) {
        ShadowChoreographer.setPaused(true);
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > deadline) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
