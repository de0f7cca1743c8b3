/*
 * Same auth check POST as AuthCheckRequest, but held by SplashActivity and taking plain Volley
 * listeners.
 */
package app.launcher.callbacks;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.calbetia.roleplay.launcher.SplashActivity;

import java.util.Map;

import app.game.DeviceFingerprint;

/** Splash auth-check request; adds the device fingerprint params. */
public final class SplashAuthCheckRequest extends StringRequest {
    public final SplashActivity activity;

    public SplashAuthCheckRequest(SplashActivity activity, Response.Listener<String> success, Response.ErrorListener error) {
        super(Request.Method.POST, "https://backend.example/api/auth/check", success, error);
        this.activity = activity;
    }

    @Override
    public final Map<String, String> getParams() {
        // Returns the map that deviceInfo gives without wrapping it in a new HashMap, unlike
        // AuthCheckRequest.
        return DeviceFingerprint.deviceInfo(activity);
    }
}
