/*
 * Builds a Volley POST request (method code 1) for changing a password. The token goes both in a
 * Bearer Authorization header and in the form body, with the action set to password and the
 * current and new passwords alongside; success goes to the CallbackDispatcher and failure to
 * ProfileErrorListener.
 */
package app.fragments;

import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import app.sync.CallbackDispatcher;

public final class PasswordChangeRequest extends StringRequest {
    public final String token;
    public final String currentPassword;
    public final String newPassword;

    public PasswordChangeRequest(String str, CallbackDispatcher listener, ProfileErrorListener errorListener, String token, String currentPassword, String newPassword) {
        super(1, str, listener, errorListener);
        this.token = token;
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
    }

    @Override // com.android.volley.Request
    public final Map getHeaders() {
        HashMap map = new HashMap();
        map.put("Authorization", "Bearer " + this.token);
        return map;
    }

    @Override // com.android.volley.Request
    public final Map getParams() {
        HashMap map = new HashMap();
        map.put("token", this.token);
        // Fixed action value that marks this form as a password change.
        map.put("action", "password");
        map.put("currentPassword", this.currentPassword);
        map.put("newPassword", this.newPassword);
        return map;
    }
}
