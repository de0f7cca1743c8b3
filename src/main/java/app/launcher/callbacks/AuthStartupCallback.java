/*
 * Handles the startup auth check. Whatever the outcome, it either revalidates a stored token
 * through activity.checkAccount or falls through to activity.acceptRules with the two views. A
 * successful reply may also carry a username and password, which are stored before the local
 * session is consulted. As an AuthStateCallback it also shows the login view and shows or hides
 * the secondary view, depending on whether a username is saved. Either view may be null, and every
 * use of them is guarded.
 */
package app.launcher.callbacks;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calbetia.roleplay.launcher.AuthActivity;
import com.calbetia.roleplay.launcher.UserSession;

import app.game.AuthStateCallback;
import callbacks.ClickHandler;

import org.json.JSONObject;

/** Combined success/error callback for the startup auth-availability check. */
public final class AuthStartupCallback implements Response.Listener, Response.ErrorListener, AuthStateCallback {
    public final AuthActivity activity;
    public final View loginView;
    public final View secondaryView;

    public AuthStartupCallback(AuthActivity activity, View loginView, View secondaryView) {
        this.activity = activity;
        this.loginView = loginView;
        this.secondaryView = secondaryView;
    }

    @Override
    public void onResponse(Object response) {
        String responseStr = (String) response;
        // Save credentials returned by the server
        try {
            // Any parse or storage failure is swallowed, so a bad body still falls through to the
            // session check below.
            JSONObject json = AuthActivity.parseJsonObject(responseStr);
            if (json != null) {
                String savedUsername = json.optString("username", "");
                String savedPassword = json.optString("password", "");
                // Credentials are stored only when the username is non-empty. A missing password
                // is stored as an empty string.
                if (savedUsername != null && !savedUsername.isEmpty()) {
                    new UserSession(activity).saveLoginCredentials(savedUsername,
                            savedPassword != null ? savedPassword : "");
                }
            }
        } catch (Exception ignored) {}
        // Auto-login if valid session exists.
        UserSession session = new UserSession(activity);
        if (session.hasValidLocalSession()) {
            activity.checkAccount(session.getToken());
        } else {
            activity.acceptRules(loginView, secondaryView);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A ban is handled by the activity and ends here. Neither the session check nor the rules
        // screen follows.
        if (activity.handleBanError(error)) return;
        // Fall back to a valid local session.
        UserSession session = new UserSession(activity);
        if (session.hasValidLocalSession()) {
            activity.checkAccount(session.getToken());
        } else {
            activity.acceptRules(loginView, secondaryView);
        }
    }

    @Override
    public void showAuthButtons() {
        // Skipped once the activity is finishing, so no listeners are attached to views that are
        // going away.
        if (activity.isFinishing()) return;
        if (loginView != null) {
            loginView.setVisibility(View.VISIBLE);
            loginView.setOnClickListener(new ClickHandler(activity, 9));
        }
        boolean hasUsername = false;
        try {
            // A failure while reading the saved username counts as no username, which leaves the
            // secondary view shown.
            String storedUsername = new UserSession(activity).getSavedUsername();
            hasUsername = storedUsername != null && !storedUsername.isEmpty();
        } catch (Exception ignored) {}
        if (secondaryView != null) {
            if (hasUsername) {
                // Has saved username: hide secondary button
                secondaryView.setVisibility(View.GONE);
            } else {
                // No saved username: show secondary button
                secondaryView.setVisibility(View.VISIBLE);
                secondaryView.setOnClickListener(new ClickHandler(activity, 10));
            }
        }
    }
}
