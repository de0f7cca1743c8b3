package app.sync;

import com.bumptech.glide.util.Executors;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/** Combines two tasks into one that follows whichever of them completes first. */
public abstract class TaskJoiner {
  /**
   * Every join passes this same instance to the continuations it registers.
   */
  public static final Executor sharedLock = Executors.directExecutor();

  /**
   * Returns a Task that takes the result or the exception of whichever of {@code t1} and
   * {@code t2} completes first. It is cancelled only once both tasks have been cancelled.
   */
  public static Task join(Task t1, Task t2) {
    // Its token is shared: the completion source is built on it, and CallbackDispatcher kind 0
    // reaches through it to cancel.
    CancellationTokenSource aStoreWrapper = new CancellationTokenSource();

    TaskCompletionSource taskCompletionSource = new TaskCompletionSource(aStoreWrapper.getToken());
    AtomicBoolean gotException = new AtomicBoolean(false);
    CallbackDispatcher combineTask = new CallbackDispatcher(taskCompletionSource, gotException, aStoreWrapper, 0);

    t1.continueWithTask(sharedLock, combineTask);
    t2.continueWithTask(sharedLock, combineTask);

    return taskCompletionSource.getTask();
  }
}
