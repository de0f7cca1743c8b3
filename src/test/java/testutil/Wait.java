/*
 * Both helpers pause frame callbacks and run the main looper from the test thread. idle runs only
 * what is already due. stepping advances the looper clock in 20 ms steps and sleeps 10 ms of real
 * time between steps, so background threads have time to post their answers.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowChoreographer;

/** Runs the main looper until a condition holds; the app's answers (Volley, executors) arrive there. */
public final class Wait {

    private Wait() {
    }

    /**
     * Runs what is due on the main looper, with frame callbacks paused, so views that draw every frame
     * don't keep the looper busy forever.
     */
    public static void idle() {
        ShadowChoreographer.setPaused(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, moving its clock on in frame-sized steps, until {@code condition} holds or
     * {@code millis} pass: frames and delayed posts (fragment commits, Volley answers behind a layout
     * pass) run as they would on a device.
     */
    public static boolean stepping(BooleanSupplier condition, long millis) {
        // The deadline is wall-clock time, not looper time: at least 10 ms of sleep per round caps
        // the default 10 s at about 1000 rounds, which is up to 20 s of looper time.
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // The condition is tested before the deadline, so a condition that already holds
            // returns true even when millis is 0.
            if (System.currentTimeMillis() > deadline) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // Without the real sleep the loop would spin, pushing the looper clock far ahead
                // of threads that have not yet posted.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports that the wait failed instead of waiting
                // on.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** {@link #stepping(BooleanSupplier, long)} for up to 10 s. */
    public static boolean stepping(BooleanSupplier condition) {
        return stepping(condition, 10_000);
    }
}
