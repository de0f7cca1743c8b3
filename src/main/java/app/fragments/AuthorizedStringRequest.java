/*
 * A Volley string request that always sends a GET and adds the stored token as a bearer
 * Authorization header. A single listener type handles both the response body and any error.
 */
package app.fragments;

import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public final class AuthorizedStringRequest extends StringRequest {
    public final String token;

    public AuthorizedStringRequest(String url, InventoryResponseListener listener, InventoryResponseListener errorListener, String token) {
        // method 0 is a GET request
        super(0, url, listener, errorListener);
        this.token = token;
    }

    @Override // com.android.volley.Request
    public final Map getHeaders() {
        HashMap hashMap = new HashMap();
        hashMap.put("Authorization", "Bearer " + this.token);
        return hashMap;
    }
}
