/*
 * Builds the login POST. Its form body carries the username, password, remember-me flag, an
 * optional force flag and the device fingerprint.
 */
package app.launcher.callbacks;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.calbetia.roleplay.launcher.AuthActivity;

import java.util.HashMap;
import java.util.Map;

import app.game.DeviceFingerprint;

/** Login POST request; attaches credentials + the optional forceLogin flag + fingerprint. */
public final class LoginRequest extends StringRequest {
    public final AuthActivity activity;
    public final String username;
    public final String password;
    public final boolean rememberMe;
    public final boolean forceLogin;

    public LoginRequest(AuthActivity activity, LoginCallback success,
                        LoginCallback error, String username, String password,
                        boolean rememberMe, boolean forceLogin) {
        super(Request.Method.POST, "https://backend.example/api/auth/login", success, error);
        this.activity = activity;
        this.username = username;
        this.password = password;
        this.rememberMe = rememberMe;
        this.forceLogin = forceLogin;
    }

    @Override
    public final Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        // rememberMe is always sent as the text true or false.
        params.put("rememberMe", rememberMe ? "true" : "false");
        // forceLogin is left out entirely when false, so a first attempt and a forced retry differ
        // only by this key.
        if (forceLogin) {
            params.put("forceLogin", "true");
        }
        // Fingerprint entries go in last, so any key they share with the entries above replaces
        // it.
        params.putAll(DeviceFingerprint.deviceInfo(activity));
        return params;
    }
}
