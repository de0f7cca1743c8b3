/*
 * Builds a Volley POST request (method code 1) that sends the token twice, once as a Bearer
 * Authorization header and once as a form field beside the username; results reach the given
 * listener and errors reach ProfileErrorListener.
 */
package app.fragments;

import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public final class AuthHeaderStringRequest extends StringRequest {
    public final String token;
    public final String username;

    public AuthHeaderStringRequest(String str, androidx.fragment.app.f_2 listener, ProfileErrorListener errorListener, String token, String username) {
        super(1, str, listener, errorListener);
        this.token = token;
        this.username = username;
    }

    @Override // com.android.volley.Request
    public final Map getHeaders() {
        HashMap map = new HashMap();
        map.put("Authorization", "Bearer " + this.token);
        return map;
    }

    @Override // com.android.volley.Request
    public final Map getParams() {
        // Volley encodes these pairs as the form body of the POST.
        HashMap map = new HashMap();
        map.put("token", this.token);
        map.put("username", this.username);
        return map;
    }
}
