/*
 * Runnable that performs one of three UpdateService steps chosen by an action code: 0 stops the
 * service, 1 runs its scheduled task, and any other value starts an update. Starting an update
 * goes straight to finishUpdate when the post-download gate is active and the game package is
 * installed. Otherwise, if no update is already running, it marks the service busy, sets stage 2
 * and requests the launcher client config. The reply goes to ConfigResponseListener and a failure
 * goes to UpdateErrorListener.
 */
package app.launcher.callbacks;

import android.util.Log;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calbetia.roleplay.launcher.UpdateService;
import com.calbetia.roleplay.CalbeTiaApplication;

import app.game.GameJoinUtils;
import app.game.PackageReadyStore;
import app.game.PostDownloadGate;

public final class UpdateServiceTask implements Runnable {
    public final int action;
    public final UpdateService service;

    public UpdateServiceTask(UpdateService service, int action) {
        this.action = action;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                try {
                    // Exceptions from stopSelf are swallowed, so this runnable never throws into
                    // the thread that runs it.
                    this.service.stopSelf();
                } catch (Exception ignored) {}
                return;
            case 1:
                this.service.runScheduledTask();
                return;
            default:
                UpdateService service = this.service;
                if (PostDownloadGate.isActive(service) && GameJoinUtils.isGameInstalled()) {
                    Log.i("UpdateService",
                            "startUpdating skipped — local Nimbus push / dev file gate (package present)");
                    // The flags are cleared and the updating state switched off before
                    // finishUpdate, so the service is idle when the finish path runs.
                    UpdateService.gameDownloadActive = false;
                    service.running = false;
                    service.setUpdatingState(false);
                    service.finishUpdate(null, true, true);
                } else {
                    // The gate alone is not enough; when the package is missing, a full download
                    // goes ahead.
                    if (PostDownloadGate.isActive(service) && !GameJoinUtils.isGameInstalled()) {
                        Log.i("UpdateService", "dev gate ignored — Nimbus missing, running full download");
                    }
                    // The running flag stops a second start. This class sets it true here and
                    // clears it only on the gate path above.
                    if (service.running) {
                        Log.w("UpdateService", "startUpdating skipped — already running");
                    } else {
                        service.running = true;
                        UpdateService.gameDownloadActive = true;
                        service.setUpdatingState(true);
                        service.updateStatus(0, service.forceRedownload
                                ? "داگرتنەوەی فایلەکان..."
                                : "پشکنینی فایلەکان...");
                        // A forced redownload first clears the PackageReadyStore. Any Throwable
                        // from that is ignored, so the update still starts.
                        if (service.forceRedownload) {
                            try {
                                PackageReadyStore.clearAll();
                            } catch (Throwable ignored) {}
                        }
                        service.setStage(2);
                        CalbeTiaApplication.requestQueue(service.getApplicationContext())
                                .add(new StringRequest("https://game-backend.example/api/launcher/client",
                                        new ConfigResponseListener(service), new UpdateErrorListener(service)));
                    }
                }
                return;
        }
    }
}
