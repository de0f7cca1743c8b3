/*
 * Click listener for the suggestions screen. Action 0 closes the screen. Any other action checks
 * the session token and the typed message, then adds a SuggestionRequest to the application's
 * Volley queue. Each failed check shows a status message and returns before loading is turned on.
 */
package app.launcher.callbacks;

import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.Volley;
import com.calbetia.roleplay.launcher.SuggestionsActivity;
import com.calbetia.roleplay.launcher.UserSession;
import com.calbetia.roleplay.CalbeTiaApplication;

/** Click handlers for the suggestions activity back/send buttons. */
public final class SuggestionsClickListener implements View.OnClickListener {
    public final int action; // 0 back, otherwise send
    public final SuggestionsActivity activity;

    public SuggestionsClickListener(SuggestionsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (action == 0) {
            // Back button
            activity.finish();
            return;
        }

        // Send button
        UserSession session = new UserSession(activity);
        String token = session.getToken();
        // An empty token is rejected the same as a missing one, before the input is read.
        if (token == null || token.isEmpty()) {
            activity.showStatus("تکایە سەرەتا بچۆ ژوورەوە", false);
            return;
        }
        String message = (activity.suggestionInput != null)
                ? activity.suggestionInput.getText().toString().trim() : "";
        // The length test runs on the trimmed text. For example, "  ok  " counts as 2 characters
        // and is rejected.
        if (message.length() < 3) {
            activity.showStatus("تکایە پەیامەکەت بنووسە (لانی کەم ٣ پیت)", false);
            return;
        }
        // The endpoint is formed by swapping the login path for /api/suggestions on the login URL,
        // which keeps the same host.
        String apiUrl = "https://backend.example/api/auth/login".replace("/api/auth/login", "/api/suggestions");
        String suggestionsUrl = apiUrl.equals("https://backend.example/api/auth/login")
                ? "https://backend.example/api/suggestions"
                : apiUrl;
        if (suggestionsUrl.isEmpty()) {
            activity.showStatus("ناونیشانی سێرڤەر بەردەست نییە", false);
            return;
        }
        // Loading is turned on only after every check passes. SuggestionsResponseCallback turns it
        // off on both success and error.
        activity.setLoading(true);
        Request<String> req = new SuggestionRequest(
                suggestionsUrl,
                new SuggestionsResponseCallback(activity, 1),
                new SuggestionsResponseCallback(activity, 2),
                token, message
        );
        // A 20000 ms timeout with zero retries and backoff 1.0, so a timed-out submission is not
        // sent a second time.
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        CalbeTiaApplication.requestQueue(activity).add(req);
    }
}
