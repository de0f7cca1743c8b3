/*
 * Runs a thread, started by its constructor, that waits up to timeoutMs for doneLatch to be
 * counted down and otherwise calls the listener's onTimeout. A holder counts the latch down to
 * cancel the callback.
 */
package app.timeout;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class TimeoutWatchdog extends Thread {
   public interface TimeoutListener { void onTimeout(); }

   /**
    * Held weakly so the watchdog does not keep the listener alive; if the listener has been
    * collected, no callback runs and timedOut stays false.
    */
   public final WeakReference<TimeoutListener> targetRef;
   public final long timeoutMs;
   public final CountDownLatch doneLatch;
   /**
    * Set only after onTimeout returns, and only when the listener was still reachable.
    */
   public boolean timedOut;

   public TimeoutWatchdog(TimeoutListener target, long timeoutMs) {
      this.targetRef = new WeakReference<>(target);
      this.timeoutMs = timeoutMs;
      this.doneLatch = new CountDownLatch(1);
      this.timedOut = false;
      // Started last, after every field is assigned, so run sees the latch and timeout already
      // set.
      this.start();
   }

   // Notifies the target if the latch is not released in time or the wait is interrupted.
   @Override
   public final void run() {
      Reference<TimeoutListener> ref = this.targetRef;
      try {
         // await returns false when time runs out before countDown; a zero or negative timeout
         // checks once without waiting.
         if (!this.doneLatch.await(this.timeoutMs, TimeUnit.MILLISECONDS)) {
            TimeoutListener target = ref.get();
            if (target != null) {
               target.onTimeout();
               this.timedOut = true;
            }
         }
      } catch (InterruptedException e) {
         TimeoutListener target = ref.get();
         if (target != null) {
            target.onTimeout();
            this.timedOut = true;
         }
      }
   }
}
