/*
 * Volley GET string request (method 0) whose only header is an Authorization bearer entry. That
 * header is added only when the token is non-empty, so a null or empty token sends the request
 * with no headers.
 */
package app.launcher.callbacks;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public final class BearerAuthRequest extends StringRequest {
    public final String token;

    public BearerAuthRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String token) {
        super(0, url, listener, errorListener);
        this.token = token;
    }

    @Override
    public final Map getHeaders() {
        HashMap map = new HashMap();
        String token = this.token;
        if (token != null && !token.isEmpty()) {
            map.put("Authorization", "Bearer " + token);
        }
        return map;
    }
}
