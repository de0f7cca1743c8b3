/*
 * Gets the game server's address and join password, using a stored copy when it can and otherwise
 * posting to the backend. requestJoinCredential checks the cache and falls through to fetch, while
 * prefetch and refresh always fetch. fetch builds a Volley POST whose success path goes to
 * handleResponse. handleResponse parses the reply, stores host, port, password and expiry together
 * in one preferences file, and reports through the callback. remainingSeconds and cachedPassword
 * read that same file, so they reflect whatever the last successful reply wrote.
 */
package app.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.calbetia.roleplay.launcher.UserSession;
import com.calbetia.roleplay.CalbeTiaApplication;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Join access from the backend: the game server's host, port and a short-lived join password. The
 * last one is kept in the "join_credential" preferences (h, o, p, exp) until it expires.
 */
public abstract class JoinCredentials {
    private static final String TAG = "JoinCredential";
    private static final String PREFS = "join_credential";
    /**
     * Shared main-looper handler, so cached results and queue failures are delivered later on the
     * main thread, just like Volley's responses.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Uses the kept credential while it has more than 30 s left, else asks the backend. */
    public static void requestJoinCredential(FragmentActivity activity, JoinCredentialCallback callback,
            boolean withToken, boolean force) {
        Context app = activity.getApplicationContext();
        JoinTarget cached = cachedTarget(app);
        // force skips the cache entirely. The 30 s margin keeps a password that is about to expire
        // from being handed out: with exp 95 s away, remainingSeconds gives 95 and the cache is
        // used, while at 30 s it fetches.
        if (!force && cached != null && remainingSeconds(app) > 30L) {
            GameJoinUtils.logInfo("join credential from cache " + cached.host + ":" + cached.port);
            // Posting instead of calling directly keeps the callback from running before this
            // method returns, matching the network path.
            mainHandler.post(() -> callback.onJoinCredential(true, cached, ""));
            return;
        }
        fetch(app, callback, withToken);
    }

    /** Gets a fresh credential ahead of the next START. */
    public static void prefetch(Context context, JoinCredentialCallback callback, boolean withToken, boolean force) {
        // Ignores any stored credential and always goes to the network.
        fetch(context.getApplicationContext(), callback, withToken);
    }

    /** Gets a fresh join password (the game asks when the kept one has expired). */
    public static void refresh(Context context, JoinCredentialCallback callback, boolean withToken, boolean force) {
        fetch(context.getApplicationContext(), callback, withToken);
    }

    public static long remainingSeconds(Context context) {
        long expiresAt = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getLong("exp", 0L);
        // Integer division truncates, and the max clamps to 0 once expired or when no exp was ever
        // stored, since the default 0 gives a large negative difference. Example: exp 12 500 ms
        // ahead yields 12.
        return Math.max(0L, (expiresAt - System.currentTimeMillis()) / 1000L);
    }

    /** The kept join password while it is valid, else "". */
    public static String cachedPassword(Context context) {
        // Expiry is checked first so a stale password is never returned, even though it stays in
        // preferences.
        if (remainingSeconds(context) <= 0L) {
            return "";
        }
        String password = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString("p", "");
        return password != null ? password : "";
    }

    private static JoinTarget cachedTarget(Context app) {
        SharedPreferences sp = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String host = sp.getString("h", "");
        int port = sp.getInt("o", 0);
        // A missing host or non-positive port means nothing usable was stored; expiry is not
        // checked here, requestJoinCredential does that.
        if (host == null || host.isEmpty() || port <= 0) {
            return null;
        }
        return new JoinTarget(host, port, sp.getString("p", ""));
    }

    private static void fetch(Context app, JoinCredentialCallback callback, boolean withToken) {
        // The token is read once while the request is built, so the header carries the session as
        // it was at this moment.
        String token = withToken ? new UserSession(app).getToken() : null;
        StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/api/launcher/join",
                response -> handleResponse(app, callback, response),
                error -> {
                    String message = "Network error";
                    try {
                        // On an HTTP error with a body, the backend's JSON message replaces the
                        // generic text; a body that is not JSON throws, the exception is
                        // swallowed, and "Network error" stays.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            message = GameJoinUtils.getErrorMessage(
                                    new JSONObject(new String(error.networkResponse.data)), message);
                        }
                    } catch (Exception ignored) {
                    }
                    GameJoinUtils.logWarn("join credential failed: " + message);
                    callback.onJoinCredential(false, null, message);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                if (token != null && !token.isEmpty()) {
                    headers.put("Authorization", "Bearer " + token);
                }
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                // The POST form body consists only of the device info map.
                return DeviceFingerprint.deviceInfo(app);
            }
        };
        // Caching is off so every call gets a fresh credential rather than a stored HTTP response.
        request.setShouldCache(false);
        try {
            // Getting the queue or adding to it can throw; the catch turns that into an ordinary
            // failed callback instead of a crash.
            CalbeTiaApplication.requestQueue(app).add(request);
        } catch (Throwable t) {
            Log.w(TAG, "queue failed", t);
            mainHandler.post(() -> callback.onJoinCredential(false, null, "Network error"));
        }
    }

    private static void handleResponse(Context app, JoinCredentialCallback callback, String response) {
        JoinTarget target = null;
        String message = "Join access refused";
        try {
            JSONObject json = new JSONObject(response);
            String host = json.optString("host", "").trim();
            int port = json.optInt("port", 0);
            // Only a reply with success true, a non-blank host and a positive port counts;
            // anything else is a refusal whose message comes from the body.
            if (json.optBoolean("success", false) && !host.isEmpty() && port > 0) {
                target = new JoinTarget(host, port, json.optString("password", ""));
                // A negative expiresIn is clamped to 0, which stores an expiry of now, so the next
                // request treats the cache as expired.
                long expiresIn = Math.max(0L, json.optLong("expiresIn", 0L));
                // commit writes synchronously, so a request made right after this callback already
                // sees the new values; all four keys go in one edit so they stay consistent with
                // each other.
                app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                        .putString("h", host)
                        .putInt("o", port)
                        .putString("p", target.password)
                        .putLong("exp", System.currentTimeMillis() + expiresIn * 1000L)
                        .commit();
                GameJoinUtils.saveJoinTarget(app, target);
            } else {
                message = GameJoinUtils.getErrorMessage(json, message);
            }
        } catch (Exception e) {
            Log.w(TAG, "bad join credential reply", e);
        }
        if (target != null) {
            GameJoinUtils.logInfo("join credential " + target.host + ":" + target.port);
            callback.onJoinCredential(true, target, "");
        } else {
            GameJoinUtils.logWarn("join credential refused: " + message);
            callback.onJoinCredential(false, null, message);
        }
    }
}
