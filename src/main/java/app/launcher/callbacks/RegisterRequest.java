/*
 * Builds the account registration POST as a Volley StringRequest. The constructor fixes the
 * endpoint and callbacks and stores the credentials. When Volley encodes the body it calls
 * getParams, which combines those credentials, the activity's age and gender, fixed placeholder
 * fields and device info into form fields.
 */
package app.launcher.callbacks;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.calbetia.roleplay.launcher.AuthActivity;

import app.game.DeviceFingerprint;

import java.util.HashMap;
import java.util.Map;

/**
 * POST request that registers a new account. Username, password and email
 * come from the constructor; age and gender are read off the activity.
 * The discord fields are always sent as "None".
 */
public final class RegisterRequest extends StringRequest {

    public final AuthActivity activity;
    public final String username;
    public final String password;
    public final String email;

    public RegisterRequest(AuthActivity activity,
                           Response.Listener<String> listener,
                           Response.ErrorListener errorListener,
                           String username,
                           String password,
                           String email) {
        // Volley form-encodes the map returned by getParams as the body of this POST.
        super(Method.POST, "https://api.example/api/auth/register", listener, errorListener);
        this.activity = activity;
        this.username = username;
        this.password = password;
        this.email    = email;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("username",    username);
        params.put("password",    password);
        params.put("email",       email);
        // age and gender are read when Volley builds the body, not at construction, so values
        // changed on the activity after the request was created are the ones sent.
        params.put("age",         String.valueOf(activity.age));
        params.put("gender",      activity.gender);
        params.put("discordname", "None");
        params.put("discordtag",  "None");
        params.put("rememberMe",  "true");
        // putAll runs last, so any key from deviceInfo that matches one set above replaces that
        // value.
        params.putAll(DeviceFingerprint.deviceInfo(activity));
        return params;
    }
}
