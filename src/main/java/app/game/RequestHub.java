package app.game;

import android.os.Handler;
import android.os.Looper;

import com.calbetia.roleplay.CalbeTiaApplication;

import app.launcher.callbacks.FlagResetRunnable;

/**
 * Started once per process by the Application (pollTask posted on handler). Nothing in the app says
 * what the hub polls, so its poll task does nothing.
 */
public final class RequestHub {
    public static RequestHub instance;

    public final CalbeTiaApplication app;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable pollTask = new FlagResetRunnable(0);
    public boolean started;

    public RequestHub(CalbeTiaApplication app) {
        this.app = app;
    }
}
