/*
 * Holds the hub's per-process references: the application, a main-thread handler and a
 * DelayedAction built with kind 1 and this hub, plus a started flag.
 */
package app.game;

import android.os.Handler;
import android.os.Looper;

import com.calbetia.roleplay.CalbeTiaApplication;

import app.ui.DelayedAction;

/**
 * Started once per process by the Application (pollTask posted on handler). Nothing in the app says
 * what the hub polls, so its poll task is a DelayedAction kind that does nothing.
 */
public final class RequestHub {
    public static RequestHub instance;

    public final CalbeTiaApplication app;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DelayedAction pollTask = new DelayedAction(1, this);
    public boolean started;

    public RequestHub(CalbeTiaApplication app) {
        this.app = app;
    }
}
