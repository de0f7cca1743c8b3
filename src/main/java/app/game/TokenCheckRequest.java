package app.game;

import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * POST form request (method 1) sending action=check, the token when present and device info.
 */
public final class TokenCheckRequest extends StringRequest {
    public final ForceCrashWatcher owner;
    public final String token;

    public TokenCheckRequest(ForceCrashWatcher owner, String url, UpdateCheckListener listener, UpdateCheckListener listener2, String token) {
        super(1, url, listener, listener2);
        this.owner = owner;
        this.token = token;
    }

    public Map getParams() {
        HashMap params = new HashMap();
        params.put("action", "check");
        String authToken = this.token;
        // A null token is left out rather than sent.
        if (authToken != null) {
            params.put("token", authToken);
        }
        // Added last, so device info keys overwrite action or token on a clash.
        params.putAll(DeviceFingerprint.deviceInfo(this.owner.app));
        return params;
    }
}
