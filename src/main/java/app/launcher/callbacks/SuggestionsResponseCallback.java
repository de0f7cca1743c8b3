/*
 * Volley callback for both suggestion calls, with the branch picked by action. Action 0 renders
 * rows from a load; any other value handles a submit. A successful submit clears the input, shows
 * the server message, toasts and asks the activity to load the list again. Errors from either call
 * share one handler that ends loading and shows a status message.
 */
package app.launcher.callbacks;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calbetia.roleplay.launcher.SuggestionsActivity;

import org.json.JSONObject;

/** Volley response/error callbacks hosted by the suggestions activity. */
public final class SuggestionsResponseCallback implements Response.Listener, Response.ErrorListener {
    public final int action; // 0 = load rows, otherwise submit
    public final SuggestionsActivity activity;

    public SuggestionsResponseCallback(SuggestionsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onResponse(Object responseObj) {
        String response = (String) responseObj;
        switch (action) {
            // Load bodies that fail to parse or lack a true success flag are ignored, and nothing
            // is rendered.
            case 0: // loadSuggestions success
                try {
                    JSONObject json = new JSONObject(response.trim());
                    if (json.optBoolean("success", false)) {
                        // optJSONArray returns null when the key is missing or not an array, so
                        // renderSuggestions can receive null.
                        activity.renderSuggestions(json.optJSONArray("suggestions"));
                    }
                } catch (Exception ignored) {}
                break;
            default: // submitSuggestion success
                // Loading is ended before parsing, so the spinner stops even when the body cannot
                // be read.
                activity.setLoading(false);
                try {
                    JSONObject json = new JSONObject(response.trim());
                    if (json.optBoolean("success", false)) {
                        if (activity.suggestionInput != null) activity.suggestionInput.setText("");
                        activity.showStatus(json.optString("message", "نێردرا — سوپاس"), true);
                        Toast.makeText(activity, "نێردرا", Toast.LENGTH_SHORT).show();
                        activity.loadSuggestions();
                    } else {
                        activity.showStatus(json.optString("error", "نەنێردرا"), false);
                    }
                } catch (Exception e) {
                    activity.showStatus("\u0648\u06d5\u06b5\u0627\u0645\u06cc \u0633\u06ce\u0631\u06a4\u06d5\u0631 \u0647\u06d5\u06b5\u06d5\u06cc\u06d5", false);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.setLoading(false);
        // Starts with a network-failure text. A JSON body replaces it with its error field, or
        // with a fixed fallback when that field is missing.
        String errorMsg = "هەڵەی تۆڕ — دووبارە هەوڵ بدە";
        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                JSONObject errJson = new JSONObject(new String(error.networkResponse.data).trim());
                errorMsg = errJson.optString("error", "نەنێردرا");
            }
        } catch (Exception ignored) {}
        activity.showStatus(errorMsg, false);
    }
}
