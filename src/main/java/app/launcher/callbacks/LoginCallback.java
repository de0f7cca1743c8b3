/*
 * Receives the outcome of a login POST and routes it. Both paths first hide the spinner and
 * re-enable the login button. They then hand the body to activity.handleLoginResponse and store
 * the typed username and password when it reports success. An error body the handler rejects is
 * checked for a ban and then for an other-device marker, which opens a dialog backed by
 * ShowMessageClickListener and ForceLoginClickListener. Anything else ends with a generic error
 * text.
 */
package app.launcher.callbacks;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calbetia.roleplay.launcher.AuthActivity;
import com.calbetia.roleplay.launcher.UserSession;
import com.google.android.material.button.MaterialButton;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Login Volley response/error callback used by AuthActivity. */
public final class LoginCallback implements Response.Listener, Response.ErrorListener {
    public final AuthActivity activity;
    public final View loadingView;
    public final MaterialButton loginButton;
    public final String username;
    public final String password;
    public final boolean rememberMe;
    public final LinearLayout errorLayout;
    public final TextView errorText;

    public LoginCallback(View loadingView, LinearLayout errorLayout, TextView errorText,
                         AuthActivity activity, MaterialButton loginButton,
                         String username, String password, boolean rememberMe) {
        this.activity = activity;
        this.loadingView = loadingView;
        this.loginButton = loginButton;
        this.username = username;
        this.password = password;
        this.rememberMe = rememberMe;
        this.errorLayout = errorLayout;
        this.errorText = errorText;
    }

    @Override
    public void onResponse(Object responseObj) {
        onStringResponse((String) responseObj);
    }

    private void onStringResponse(String response) {
        // The loading view and button are reset before any branching, so neither stays stuck
        // whatever the handler decides.
        if (loadingView != null) loadingView.setVisibility(View.GONE);
        loginButton.setEnabled(true);
        // Credentials are stored only when handleLoginResponse returns true. They are the values
        // typed by the user, not values from the response.
        if (activity.handleLoginResponse(response, rememberMe, errorLayout, errorText, true, false)) {
            new UserSession(activity).saveLoginCredentials(username, password);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (loadingView != null) loadingView.setVisibility(View.GONE);
        loginButton.setEnabled(true);

        // Try to parse error response from server
        if (error.networkResponse != null && error.networkResponse.data != null) {
            String errorData = new String(error.networkResponse.data, StandardCharsets.UTF_8);

            // An error status can still carry a body that the shared handler accepts. In that case
            // it counts as a successful login and the credentials are stored.
            if (activity.handleLoginResponse(errorData, rememberMe, errorLayout, errorText, true, false)) {
                new UserSession(activity).saveLoginCredentials(username, password);
                return; // Error handled by the shared login response handler
            }
            if (activity.handleBanError(error)) {
                // On a ban the login dialog is closed if one is open, and no error text is written
                // here.
                if (activity.loginDialog != null) activity.loginDialog.dismiss();
                return;
            }

            try {
                // Check if error is "other_device"
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    String responseData = new String(error.networkResponse.data).trim();
                    JSONObject errorJson = new JSONObject(responseData);
                    // Either a code of other_device in any letter case, or a true otherDevice
                    // flag, selects the force-login dialog. The server's error text is used when
                    // present.
                    if ("other_device".equalsIgnoreCase(errorJson.optString("code", ""))
                            || errorJson.optBoolean("otherDevice", false)) {
                        // Account is logged in on another device - offer to force login
                        String errorMsg = errorJson.optString("error", "You opened this account from another phone");
                        // Cancel only writes the message into the error area. "Login here"
                        // resubmits with the force flag using the same inputs and views.
                        new AlertDialog.Builder(activity)
                                .setTitle("Already open")
                                .setMessage(errorMsg + "\n\nLog in here and sign out the other phone?")
                                .setCancelable(true)
                                .setNegativeButton("Cancel", new ShowMessageClickListener(errorText, errorMsg, errorLayout))
                                .setPositiveButton("Login here", new ForceLoginClickListener(loadingView, errorLayout, errorText, activity, loginButton, username, password, rememberMe))
                                .show();
                        return;
                    }
                }
            } catch (Exception ignored) {}

        }
        // Reached when the body is absent or not JSON, or when no branch above returned. The text
        // comes from describeVolleyError.
        errorText.setText(AuthActivity.describeVolleyError(error));
        errorLayout.setVisibility(View.VISIBLE);
    }
}
