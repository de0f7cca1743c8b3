/*
 * Session revalidation POST for SplashActivity. It sends the stored token and device fingerprint
 * to the session endpoint, with listeners supplied by the caller.
 */
package app.launcher.callbacks;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.calbetia.roleplay.launcher.SplashActivity;

import java.util.HashMap;
import java.util.Map;

import app.game.DeviceFingerprint;

/** Splash session-validation request; adds the token + device fingerprint params. */
public final class SplashSessionRequest extends StringRequest {
    public final SplashActivity activity;
    public final String token;

    public SplashSessionRequest(SplashActivity activity, Response.Listener<String> success, Response.ErrorListener error, String token) {
        super(Request.Method.POST, "https://backend.example/api/auth/session", success, error);
        this.activity = activity;
        this.token = token;
    }

    @Override
    public final Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // A null token is sent as an empty string, so the token key is present even when no token
        // is stored.
        params.put("token", token != null ? token : "");
        params.putAll(DeviceFingerprint.deviceInfo(activity));
        return params;
    }
}
