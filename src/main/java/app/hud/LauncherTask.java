/*
 * Runs one of three jobs chosen by action code, with the target cast to the matching type. Action
 * 0 shows or hides the chat panel's app-update button. Action 1 tints the overlay's right icon.
 * Other codes run the game-update check for the UpdateService owned by a MessageHandler. That
 * check fetches the client configuration as JSON over HTTP, copies its fields onto the service,
 * and then downloads the APK, finishes as already current, or sends an error to the UI messenger.
 * It blocks on network I/O, so that path has to run off the UI thread.
 */
package app.hud;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import app.update.MessageHandler;
import com.calbetia.roleplay.launcher.UpdateService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class LauncherTask implements Runnable {
    public final int action;
    public final Object target;
    public final boolean force;

    public LauncherTask(Object target, boolean force, int action) {
        this.action = action;
        this.target = target;
        this.force = force;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                // Here force carries the has-update result computed by ChatPanelRunnable action 1.
                ChatPanel self = (ChatPanel) target;
                if (force) {
                    self.showAppUpdate(1, true);
                } else {
                    self.showAppUpdate(0, false);
                }
                break;
            }

            case 1: {
                HudOverlay self = (HudOverlay) target;
                if (self.iconRight != null) {
                    if (force) {
                        self.iconRight.setAlpha(1f);
                        self.iconRight.setImageTintList(
                                ColorStateList.valueOf(Color.parseColor("#FF6EC1FF")));
                    } else {
                        self.iconRight.setAlpha(0.45f);
                        self.iconRight.setImageTintList(null);
                    }
                }
                break;
            }

            default: {
                // The session is marked active and status 4 is reported before the fetch. Progress
                // starts at zero against max(1, apkSize), so a zero size never gives a zero total.
                MessageHandler self = (MessageHandler) target;
                UpdateService svc = (UpdateService) self.owner;
                Log.d("UpdateService", "updateGame force=" + force);
                svc.pendingFlag = force;
                svc.apkSessionActive = true;
                svc.updateStatus(4);
                svc.updateApkProgress(0L, Math.max(1L, svc.apkSize));

                try {
                    HttpURLConnection conn =
                            (HttpURLConnection)
                                    new URL("https://updates.example/api/launcher/client").openConnection();
                    StringBuilder sb = new StringBuilder();
                    try {
                        // Timeouts of 8 s to connect and 12 s to read bound how long the check can
                        // hang. The finally blocks close the reader and disconnect on every path.
                        conn.setConnectTimeout(8000);
                        conn.setReadTimeout(12000);
                        conn.setRequestProperty("Accept", "application/json");
                        conn.connect();

                        BufferedReader reader =
                                new BufferedReader(
                                        new InputStreamReader(conn.getInputStream()));
                        try {
                            String line;
                            // Lines are joined without separators. This is harmless for JSON,
                            // where line breaks can only be whitespace between tokens.
                            while ((line = reader.readLine()) != null) {
                                sb.append(line);
                            }
                        } finally {
                            reader.close();
                        }
                    } finally {
                        conn.disconnect();
                    }

                    JSONObject json = new JSONObject(sb.toString());
                    JSONObject cfg = json.getJSONObject("client_config");
                    // version_code is required, and a missing one throws into the catch below. The
                    // other fields use opt with the service's current value as the default, so
                    // absent keys keep what the service already held.
                    svc.remoteVersionCode = cfg.getInt("version_code");
                    svc.launcherUrl = cfg.optString("url_launcher", svc.launcherUrl);
                    svc.updateTitle = cfg.optString("update_title", svc.updateTitle);
                    svc.updateMessage = cfg.optString("update_message", svc.updateMessage);
                    svc.apkSize = cfg.optLong("apk_size", svc.apkSize);
                    // A server flag of active=false ends the job without a download unless force
                    // is set. The break leaves the whole switch and skips the URL handling below.
                    if (!cfg.optBoolean("active", true) && !force) {
                        Log.d("UpdateService", "updateGame — no active update on server");
                        svc.apkSessionActive = false;
                        svc.finishAlreadyCurrent();
                        break;
                    }
                } catch (Exception e) {
                    Log.w("UpdateService", "updateGame refresh config failed", e);
                }

                // A blank launcher URL is replaced by a fixed default.
                if (svc.launcherUrl == null || svc.launcherUrl.trim().isEmpty()) {
                    svc.launcherUrl = "https://updates.example/api/launcher/apk";
                }
                if (svc.launcherUrl == null || svc.launcherUrl.trim().isEmpty()) {
                    svc.apkSessionActive = false;
                    Message err = Message.obtain(svc.serviceHandler, 9);
                    err.getData().putString("error", "لینکی نوێکردنەوە بەردەست نییە");
                    if (svc.uiMessenger != null) {
                        try { svc.uiMessenger.send(err); } catch (RemoteException ignored) {}
                    }
                } else if (force || svc.isGameUpdateAvailable()) {
                    Log.d("UpdateService", "updateGame — downloading APK (force=" + force
                            + " remote=" + svc.remoteVersionCode
                            + " installed=" + svc.getInstalledVersionCode()
                            + " sizeHint=" + svc.apkSize + ")");
                    svc.downloadApk(force);
                } else {
                    svc.apkSessionActive = false;
                    Log.d("UpdateService", "updateGame already current — restart/continue");
                    svc.finishAlreadyCurrent();
                }
                break;
            }
        }
    }
}
