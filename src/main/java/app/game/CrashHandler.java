/*
 * Default uncaught-exception handler. It first reports the crash through CrashReporter, catching
 * any failure of the report itself. It then hands the crash to CrashReporter.previousHandler, or
 * kills the process itself when there is none.
 */
package app.game;

import android.util.Log;

import com.calbetia.roleplay.CalbeTiaApplication;

/**
 * Default uncaught-exception handler: stores and reports the crash (CrashReporter.reportException),
 * then hands it on to the handler that was installed before, which ends the process.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final CalbeTiaApplication app;

    public CrashHandler(CalbeTiaApplication app) {
        this.app = app;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        try {
            CrashReporter.reportException(app, thread, error);
        } catch (Throwable t) {
            Log.w("CrashReporter", "crash report failed", t);
        }
        Thread.UncaughtExceptionHandler previous = CrashReporter.previousHandler;
        // The self test keeps the handler from calling itself forever if it was recorded as its
        // own previous handler.
        if (previous != null && previous != this) {
            previous.uncaughtException(thread, error);
            return;
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
