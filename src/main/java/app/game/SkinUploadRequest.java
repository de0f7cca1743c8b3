package app.game;

import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * POST request (method 1) sending the skin id as a form field, with an optional bearer token.
 */
public final class SkinUploadRequest extends StringRequest {
    public final int skin;
    public final String token;

    public SkinUploadRequest(String url, SkinPushListener listener, CallbackAdapter errorListener, String token, int skin) {
        super(1, url, listener, errorListener);
        this.token = token;
        this.skin = skin;
    }

    public Map getHeaders() {
        HashMap headers = new HashMap();
        String authToken = this.token;
        // A null or empty token sends no Authorization header; the returned map holds only this
        // header.
        if (authToken != null && !authToken.isEmpty()) {
            headers.put("Authorization", "Bearer " + authToken);
        }
        return headers;
    }

    @Override
    public Map getParams() {
        HashMap params = new HashMap();
        params.put("skin", String.valueOf(skin));
        return params;
    }
}
