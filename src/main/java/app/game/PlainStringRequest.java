package app.game;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * StringRequest subclass that passes all four arguments unchanged to the superclass.
 */
public final class PlainStringRequest extends StringRequest {
    public PlainStringRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
