/*
 * Runnable whose work depends on kind. Kind 0 loads the social links, first from the backend and
 * then from the remote-config fallback. It marks them loaded and posts a k_2 of kind 28, wrapping
 * the callback, to the main thread. Other kinds do nothing.
 */
package app.game;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Background loads with a callback on the main thread. Kind 0: the social links, then k_2 kind 28. */
public final class AsyncTaskRunner implements Runnable {
    public final Context context;
    public final int kind;
    public final Object callback;

    public AsyncTaskRunner(Context context, int kind, Object callback) {
        this.context = context;
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // The backend's links win; Remote Config is the fallback.
                if (!SocialLinks.loadFromApi()) {
                    SocialLinks.loadFromRemoteConfig();
                }
                // Set even when both sources fail, so it marks that an attempt was made, not that
                // it succeeded.
                SocialLinks.loaded = true;
                new Handler(Looper.getMainLooper()).post(new androidx.activity.k_2(28, callback));
                break;
            default:
                break;
        }
    }
}
