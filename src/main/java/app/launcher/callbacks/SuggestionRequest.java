/*
 * Builds the POST that submits a suggestion. The token is sent both as a Bearer header and as a
 * form field next to the message.
 */
package app.launcher.callbacks;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/** Submit-suggestion POST request; attaches the Bearer token header and form params. */
public final class SuggestionRequest extends StringRequest {
    public final String token;
    public final String message;

    /**
     * Both listeners are SuggestionsResponseCallback. SuggestionsClickListener passes instances
     * with actions 1 and 2, and both take the submit branch.
     */
    public SuggestionRequest(String url, SuggestionsResponseCallback success,
                              SuggestionsResponseCallback error, String token, String message) {
        super(Request.Method.POST, url, success, error);
        this.token = token;
        this.message = message;
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        return headers;
    }

    @Override
    public final Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("message", message);
        return params;
    }
}
