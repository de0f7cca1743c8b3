/*
 * Sends a GET whose only header is an Authorization Bearer token. Its success listener is typed as
 * SuggestionsResponseCallback.
 */
package app.launcher.callbacks;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/** GET request that attaches a Bearer token header. */
public final class BearerGetRequest extends StringRequest {
    public final String token;

    public BearerGetRequest(String url, SuggestionsResponseCallback success,
                             Response.ErrorListener error, String token) {
        super(Request.Method.GET, url, success, error);
        this.token = token;
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // A null token is sent as the text "Bearer null", because string concatenation does not
        // skip null.
        headers.put("Authorization", "Bearer " + token);
        return headers;
    }
}
