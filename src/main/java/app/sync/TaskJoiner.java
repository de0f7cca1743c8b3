package app.sync;

import g5.h;
import g5.i_2;
import g5.q_2;

import java.util.concurrent.atomic.AtomicBoolean;

import e8.c_2;

/** Combines two tasks into one that follows whichever of them completes first. */
public abstract class TaskJoiner {
  /**
   * Every join passes this same instance to the continuations it registers.
   */
  public static final p1.c_2 sharedLock = new p1.c_2();

  /**
   * Returns a Task that takes the result or the exception of whichever of {@code t1} and
   * {@code t2} completes first. It is cancelled only once both tasks have been cancelled.
   */
  public static q_2 join(h t1, h t2) {
    // Its k field is shared: the completion source is built on it, and CallbackDispatcher kind 0
    // reaches through it to cancel.
    c_2 aStoreWrapper = new c_2(26);

    i_2 taskCompletionSource = new i_2((b3.a_2) aStoreWrapper.k);
    AtomicBoolean gotException = new AtomicBoolean(false);
    CallbackDispatcher combineTask = new CallbackDispatcher(taskCompletionSource, gotException, aStoreWrapper, 0);

    t1.f(sharedLock, combineTask);
    t2.f(sharedLock, combineTask);

    return taskCompletionSource.a;
  }
}
