/*
 * Builds the POST to the auth check endpoint used at startup. Its form body holds only the device
 * fingerprint entries, and a single AuthStartupCallback type receives both the response and the
 * error.
 */
package app.launcher.callbacks;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.calbetia.roleplay.launcher.AuthActivity;

import java.util.HashMap;
import java.util.Map;

import app.game.DeviceFingerprint;

/** /api/auth/check request; adds the device fingerprint params. */
public final class AuthCheckRequest extends StringRequest {
    public final AuthActivity activity;

    public AuthCheckRequest(AuthActivity activity, AuthStartupCallback success, AuthStartupCallback error) {
        super(Request.Method.POST, "https://backend.example/api/auth/check", success, error);
        this.activity = activity;
    }

    @Override
    public final Map<String, String> getParams() {
        // The fingerprint entries are copied into a fresh HashMap, so each call returns its own
        // map.
        Map<String, String> params = new HashMap<>();
        params.putAll(DeviceFingerprint.deviceInfo(activity));
        return params;
    }
}
