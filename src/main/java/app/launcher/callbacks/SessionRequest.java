/*
 * Builds the POST that revalidates a stored token at the session endpoint. It sends the token plus
 * the device fingerprint, and SessionCheckCallback handles both outcomes.
 */
package app.launcher.callbacks;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.calbetia.roleplay.launcher.AuthActivity;

import java.util.HashMap;
import java.util.Map;

import app.game.DeviceFingerprint;

/** Session-revalidation POST request; attaches the token + device fingerprint. */
public final class SessionRequest extends StringRequest {
    public final AuthActivity activity;
    public final String token;

    public SessionRequest(AuthActivity activity, SessionCheckCallback success,
                          SessionCheckCallback error, String token) {
        super(Request.Method.POST, "https://backend.example/api/auth/session", success, error);
        this.activity = activity;
        this.token = token;
    }

    @Override
    public final Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // Unlike SplashSessionRequest, a null token goes into the map unchanged rather than being
        // replaced by an empty string.
        params.put("token", token);
        params.putAll(DeviceFingerprint.deviceInfo(activity));
        return params;
    }
}
