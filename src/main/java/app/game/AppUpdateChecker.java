/*
 * Reads the launcher's client configuration over HTTP into an UpdateInfo. checkForUpdate runs the
 * blocking fetchUpdateInfo on one background thread and passes the raw JSON to ForceUpdate when it
 * was read. It then posts the optional callback to the main thread even after a failure.
 * fetchUpdateInfo compares the remote version_code with the installed one from
 * installedVersionCode to decide whether an update is available.
 */
package app.game;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * App update check against the launcher client config (GET /api/launcher/client). The automatic
 * check only raises the forced-update (Telegram) notice; Settings shows the update information.
 */
public abstract class AppUpdateChecker {
    private static final String TAG = "AppUpdateChecker";
    private static final String CLIENT_URL = "https://updates.example/api/launcher/client";
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so overlapping checks queue up and run one after another.
     */
    public static final ExecutorService networkExecutor = Executors.newSingleThreadExecutor();

    /** Reads the config in the background, hands it to ForceUpdate, then calls back on the main thread. */
    public static void checkForUpdate(Activity activity, UpdateCallback callback) {
        networkExecutor.execute(() -> {
            try {
                UpdateInfo info = fetchUpdateInfo();
                if (info.config != null) {
                    ForceUpdate.checkForUpdate(activity, info.config);
                }
            } catch (Throwable t) {
                // Any error, including one thrown by ForceUpdate, is only logged, so the callback
                // below still runs.
                Log.w(TAG, "update check failed", t);
            }
            if (callback != null) {
                // onComplete carries no result; the caller learns only that the check has ended.
                mainHandler.post(callback::onComplete);
            }
        });
    }

    /** Blocking; ok is false when the config could not be read. */
    public static UpdateInfo fetchUpdateInfo() {
        UpdateInfo info = new UpdateInfo();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(CLIENT_URL).openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(12000);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept", "application/json");
            // Any status other than 200 returns an info with ok still false and every field at its
            // default.
            if (conn.getResponseCode() != 200) {
                return info;
            }
            JSONObject root = new JSONObject(GameIntegrity.readStream(conn.getInputStream()));
            // Fields come from a nested client_config object when there is one, otherwise from the
            // root itself.
            JSONObject cfg = root.optJSONObject("client_config");
            if (cfg == null) {
                cfg = root;
            }
            info.config = root;
            info.versionCode = cfg.optInt("version_code", 0);
            // version_name falls back to the version code as text, e.g. "0" when neither key
            // exists.
            info.version = cfg.optString("version_name", String.valueOf(info.versionCode));
            info.title = cfg.optString("update_title", "");
            info.message = cfg.optString("update_message", "");
            info.url = cfg.optString("url_launcher", "");
            info.apkSize = cfg.optLong("apk_size", 0L);
            // Available only if active is not false and the remote code is higher than the
            // installed one: remote 42 against installed 41 gives true, against 42 false. When the
            // installed code cannot be read it is Long.MAX_VALUE, so available is then always
            // false.
            info.available = cfg.optBoolean("active", true) && info.versionCode > installedVersionCode();
            // ok is set last, so an exception above leaves it false even though fields read before
            // the failure stay filled.
            info.ok = true;
        } catch (Exception e) {
            Log.w(TAG, "fetchUpdateInfo failed", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return info;
    }

    private static long installedVersionCode() {
        Context app = CrashReporter.application;
        // With no application context yet, MAX_VALUE makes every remote version look older.
        if (app == null) {
            return Long.MAX_VALUE;
        }
        try {
            PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            // getLongVersionCode exists from API 28; older devices use the int versionCode field.
            return Build.VERSION.SDK_INT >= 28 ? pi.getLongVersionCode() : pi.versionCode;
        } catch (Exception e) {
            return Long.MAX_VALUE;
        }
    }
}
