/*
 * Binds a launcher screen to UpdateService and wraps the service binder in a Messenger. The kind
 * field picks the owner type. The splash sends a registration message whose replyTo is its own
 * client messenger. The update screen stores the messenger, sends its update request and posts a
 * watchdog on its main handler. Settings only logs. On disconnect, the stored messenger of kinds 0
 * and 1 is set to null.
 */
package app.launcher.callbacks;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.calbetia.roleplay.launcher.SplashActivity;
import com.calbetia.roleplay.launcher.UpdateActivity;

/**
 * Connection to UpdateService. Kind 0: splash screen, kind 1: update screen, kind 2: settings
 * (binding only keeps the service alive).
 */
public final class UpdateServiceConnection implements ServiceConnection {
    public final int kind;
    public final Object owner;

    public UpdateServiceConnection(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // No binder means no messages: the splash goes on by its fallback step.
        if (binder == null) {
            return;
        }
        switch (kind) {
            case 0: {
                // what 12 makes the splash the service's UI target and answers with what 4 status.
                SplashActivity splash = (SplashActivity) owner;
                // The messenger is kept on the splash. replyTo tells the service where to send its
                // status answer.
                splash.serviceMessenger = new Messenger(binder);
                Message message = Message.obtain(null, 12);
                message.replyTo = splash.clientMessenger;
                try {
                    splash.serviceMessenger.send(message);
                } catch (RemoteException e) {
                    Log.w("SplashActivity", "UpdateService status request failed", e);
                }
                return;
            }
            case 1: {
                UpdateActivity activity = (UpdateActivity) owner;
                // The messenger is stored before sendUpdateRequest runs. The watchdog is then
                // posted to the main handler instead of being run inline.
                activity.serviceMessenger = new Messenger(binder);
                activity.sendUpdateRequest();
                activity.mainHandler.post(new UpdateWatchdogRunnable(activity, 0));
                return;
            }
            default:
                Log.d("UpdateService", "settings bound");
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        switch (kind) {
            case 0:
                ((SplashActivity) owner).serviceMessenger = null;
                return;
            case 1:
                ((UpdateActivity) owner).serviceMessenger = null;
                return;
            default:
        }
    }
}
