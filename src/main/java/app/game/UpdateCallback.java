/*
 * The callback takes no arguments, so the listener learns only that the check ended.
 */
package app.game;

/** Told when AppUpdateChecker.checkForUpdate has finished, on the main thread. */
public interface UpdateCallback {
    void onComplete();
}
