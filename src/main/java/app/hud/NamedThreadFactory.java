/*
 * ThreadFactory that names each new thread and sets its priority according to the kind given at
 * construction, so the kinds of background work can be told apart and weighted differently. Kinds
 * 1 to 4 are named for download work, and only kind 2 creates a daemon thread.
 */
package app.hud;

import com.calbetia.roleplay.launcher.UpdateService;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int i) {
        this.kind = i;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        Thread thread;
        boolean z;
        switch (this.kind) {
            case 0:
                thread = new Thread(runnable, "AudioLoadMute");
                // Priority 4 is one below the normal value of 5, while the thread in kind 1 gets
                // 6, one above.
                thread.setPriority(4);
                return thread;
            case 1:
                z = UpdateService.gameDownloadActive;
                thread = new Thread(runnable, "calbetia-apk-dl");
                thread.setPriority(6);
                return thread;
            case 2:
                z = UpdateService.gameDownloadActive;
                thread = new Thread(runnable, "calbetia-dl-stall");
                // Marked as a daemon so that this thread alone never keeps the JVM running.
                thread.setDaemon(true);
                thread.setPriority(5);
                return thread;
            case 3:
                z = UpdateService.gameDownloadActive;
                thread = new Thread(runnable, "CalbeTia-DL");
                thread.setPriority(5);
                return thread;
            case 4:
                z = UpdateService.gameDownloadActive;
                thread = new Thread(runnable, "CalbeTia-DL-retry");
                thread.setPriority(5);
                return thread;
            // Any other kind, including negative values, ends up here.
            default:
                thread = new Thread(runnable, "GameModBgSync");
                thread.setPriority(4);
                return thread;
        }
    }
}
