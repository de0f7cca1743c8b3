/*
 * Builds a POST string request whose form parameters carry device information for the watcher's
 * app, plus a token field only when withToken is set.
 */
package app.game;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public final class TokenStringRequest extends StringRequest {
    public final BanSyncWatcher launcherConfig;
    public final boolean         withToken;
    public final String          token;

    public TokenStringRequest(BanSyncWatcher lc, String url,
                                       Response.Listener<String> l, Response.ErrorListener eL,
                                       boolean withToken, String token) {
        super(Method.POST, url, l, eL);
        this.launcherConfig = lc;
        this.withToken  = withToken;
        this.token      = token;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> p = new HashMap<>();
        if (withToken) p.put("token", token);
        // Device entries are added after the token, so a device-info key named "token" would
        // overwrite it.
        p.putAll(DeviceFingerprint.deviceInfo(launcherConfig.app));
        return p;
    }
}
