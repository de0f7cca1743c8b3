/*
 * For kind 1, asks the package manager for this app's launch intent and starts it; other kinds do
 * nothing.
 */
package app.update;

import android.content.Context;
import android.content.Intent;

/**
 * Runnable posted after an app install. Kind 1 starts the launcher again in a fresh task.
 */
public final class DelayedRestart implements Runnable {
    public final Context context;
    public final int kind;

    public DelayedRestart(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // When the package has no launch intent, nothing is started.
                if (launch == null) {
                    return;
                }
                // NEW_TASK lets startActivity work from a non-Activity context. Together with
                // CLEAR_TASK, the task's existing activities are finished before the launcher
                // starts.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(launch);
                return;
            }
            default:
        }
    }
}
