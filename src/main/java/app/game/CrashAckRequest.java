package app.game;

import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

// Posts action=ack with the crash token and device info.
public final class CrashAckRequest extends StringRequest {
    public final ForceCrashWatcher owner;
    public final String crashToken;
    public final String token;

    /**
     * Method 1 is POST; both callbacks are ResultForwarder instances.
     */
    public CrashAckRequest(ForceCrashWatcher owner, String url, ResultForwarder listener, ResultForwarder errorListener, String crashToken, String token) {
        super(1, url, listener, errorListener);
        this.owner = owner;
        this.crashToken = crashToken;
        this.token = token;
    }

    public Map getParams() {
        HashMap params = new HashMap();
        params.put("action", "ack");
        // crashToken is put even when null, unlike token, which is left out when null.
        params.put("crashToken", this.crashToken);
        String authToken = this.token;
        if (authToken != null) {
            params.put("token", authToken);
        }
        // Added last, so device info keys overwrite action, crashToken or token on a clash.
        params.putAll(DeviceFingerprint.deviceInfo(this.owner.app));
        return params;
    }
}
