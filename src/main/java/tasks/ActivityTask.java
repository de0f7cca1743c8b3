/*
 * A Runnable that dispatches on kind. Only kind 5 acts, handing action to the activity's UI
 * thread.
 */
package tasks;

import android.app.Activity;

/**
 * Callback handed to ServerListLoader.load: the loader runs it once the server list has loaded.
 * Kind 5 hands the action to the activity's UI thread.
 */
public final class ActivityTask implements Runnable {
    public final Activity activity;
    public final Runnable action;
    public final int kind;
    public final boolean flag;

    public ActivityTask(Activity activity, Runnable action, int kind, boolean flag) {
        this.activity = activity;
        this.action = action;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 5:
                // runOnUiThread runs the action at once when called on the UI thread and queues it
                // otherwise.
                this.activity.runOnUiThread(this.action);
                break;
            // Every other kind does nothing.
            default:
                break;
        }
    }
}
