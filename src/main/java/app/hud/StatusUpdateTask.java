/*
 * Runnable that carries one key and one value and passes them to LoadingScreen.updateJoinStatus
 * when run, so the update can be queued like any other task. Kind 0 passes true as the third
 * argument, and any other kind passes false.
 */
package app.hud;

public final class StatusUpdateTask implements Runnable {
    public final int kind;
    public final LoadingScreen owner;
    public final String key;
    public final String value;

    public StatusUpdateTask(LoadingScreen loadingScreen, String str, String str2, int i) {
        this.kind = i;
        this.owner = loadingScreen;
        this.key = str;
        this.value = str2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.owner.updateJoinStatus(this.key, this.value, true);
                return;
            default:
                this.owner.updateJoinStatus(this.key, this.value, false);
                return;
        }
    }
}
