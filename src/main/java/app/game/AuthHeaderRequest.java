package app.game;

import app.sync.FallbackErrorListener;

import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * GET request (method 0) with an optional bearer token.
 */
public final class AuthHeaderRequest extends StringRequest {
    public final String token;

    public AuthHeaderRequest(String url, androidx.fragment.app.e_2 listener, FallbackErrorListener errorListener, String token) {
        super(0, url, listener, errorListener);
        this.token = token;
    }

    public Map getHeaders() {
        HashMap headers = new HashMap();
        String authToken = this.token;
        // A null or empty token sends no Authorization header; no other headers are returned.
        if (authToken != null && !authToken.isEmpty()) {
            headers.put("Authorization", "Bearer " + authToken);
        }
        return headers;
    }
}
