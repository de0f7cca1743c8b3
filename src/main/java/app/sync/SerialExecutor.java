package app.sync;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Chains work queued through {@link #enqueue} one after another on an {@link ExecutorService};
 * {@link #execute} hands work to the service directly.
 */
public final class SerialExecutor implements Executor {

  // ── fields ──────────────────────────────────────────────────────────────
  public final ExecutorService executor;
  public final Object lock = new Object();
  /** Tail of the task chain. All access must be guarded by {@link #lock}. */
  public Task<Object> tail = Tasks.forResult(null);

  // ── constructor ─────────────────────────────────────────────────────────
  public SerialExecutor(ExecutorService executor) {
    this.executor = executor;
  }

  /** Queues {@code runnable}; the returned task completes after it runs. */
  public final Task<Object> enqueue(Runnable runnable) {
    synchronized (lock) {
      // Each runnable continues from the previous tail, so runnables run one at a time in enqueue
      // order. An earlier failure does not block later ones.
      tail = tail.continueWithTask(executor, new FallbackErrorListener(runnable));
      return tail;
    }
  }

  @Override
  public final void execute(Runnable runnable) {
    // Bypasses the chain: the runnable is not ordered against enqueued work.
    executor.execute(runnable);
  }
}
