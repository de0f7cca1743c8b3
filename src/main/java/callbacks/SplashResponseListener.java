/*
 * One class plays several Volley roles, chosen by kind. Each instance is passed as both listener
 * and error listener, but onResponse acts only for kinds 0 and 2 and onErrorResponse only for 1
 * and 3. Bodies go through AuthActivity.parseJsonObject, and a null result counts as a failed
 * check. showAuthButtons, the AuthStateCallback hook, starts routing again through
 * checkSessionAndRoute.
 */
package callbacks;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calbetia.roleplay.launcher.AuthActivity;
import com.calbetia.roleplay.launcher.SplashActivity;

import app.game.AuthStateCallback;
import app.game.GameJoinUtils;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Answers on the splash screen. Kinds 0/1: session check (POST /api/auth/session) success /
 * error. Kinds 2/3: device check (POST /api/auth/check) success / error. Kind 4: rules accepted.
 */
public final class SplashResponseListener implements Response.Listener<String>, Response.ErrorListener, AuthStateCallback {
    public final SplashActivity activity;
    public final int kind;

    public SplashResponseListener(SplashActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onResponse(String response) {
        JSONObject json = AuthActivity.parseJsonObject(response);
        switch (kind) {
            case 0:
                // A rejected token is handled by the sign-in screen, which checks it again.
                if (json != null && json.optBoolean("success", false)) {
                    activity.openMainScreen();
                } else {
                    activity.openAuthScreen();
                }
                return;
            case 2:
                // A ban answer blocks entry with the server's error text or a default; any other
                // answer lets the app in.
                if (json != null && GameJoinUtils.isBannedResponse(json)) {
                    activity.gateAppEntry(json.optString("error", "This device is banned."), true);
                } else {
                    activity.gateAppEntry(null, false);
                }
                return;
            default:
        }
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        JSONObject body = null;
        // Error bodies are decoded as UTF-8 and parsed, so a ban sent with an HTTP error status is
        // still recognised.
        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
            body = AuthActivity.parseJsonObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
        }
        boolean banned = body != null && GameJoinUtils.isBannedResponse(body);
        // reason is null when there was no readable body. When there is a body without an "error"
        // field, it is the default text.
        String reason = body != null ? body.optString("error", "This device is banned.") : null;
        switch (kind) {
            case 1:
                // A ban blocks entry; any other session failure, including a timeout, goes to the
                // sign-in screen.
                if (banned) {
                    activity.gateAppEntry(reason, true);
                } else {
                    activity.openAuthScreen();
                }
                return;
            case 3:
                // Without an answer the app goes on; the sign-in screen checks again.
                activity.gateAppEntry(reason, banned);
                return;
            default:
        }
    }

    @Override
    public final void showAuthButtons() {
        SplashActivity.checkSessionAndRoute(activity);
    }
}
