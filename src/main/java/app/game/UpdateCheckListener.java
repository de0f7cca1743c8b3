/*
 * Parses the crash-check reply and forwards any crash order to ForceCrashWatcher.acknowledge.
 * Network errors and replies that cannot be parsed change nothing.
 */
package app.game;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Reply to ForceCrashWatcher's check: {"success":true,"crash":true,"crashToken":"..."} orders a
 * crash; anything else, or an error, leaves things as they are.
 */
public final class UpdateCheckListener implements Response.Listener<String>, Response.ErrorListener {
    public final ForceCrashWatcher owner;
    public final String token;

    public UpdateCheckListener(ForceCrashWatcher owner, String token) {
        this.owner = owner;
        this.token = token;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            String crashToken = json.optString("crashToken", "");
            // Both the crash flag and a non-empty crashToken are required. The listener's own
            // token is passed along, or null when it is null or empty.
            if (json.optBoolean("crash", false) && !crashToken.isEmpty()) {
                owner.acknowledge(crashToken, token != null && !token.isEmpty() ? token : null);
            }
        } catch (Exception ignored) {
            // Not JSON: no order.
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
