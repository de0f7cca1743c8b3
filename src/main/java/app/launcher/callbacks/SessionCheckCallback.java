/*
 * Handles the reply to a stored-token revalidation. A true success flag opens MainActivity and
 * closes this screen. A rejection, an unreadable reply, an other-device error or any other error
 * logs the user out and refreshes the auth buttons. A ban is left to the activity: it only
 * refreshes the buttons and keeps the session. Errors differ in the toast shown: the server's
 * reason for other-device, a session-expired text otherwise.
 */
package app.launcher.callbacks;

import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calbetia.roleplay.launcher.AuthActivity;
import com.calbetia.roleplay.launcher.MainActivity;
import com.calbetia.roleplay.launcher.UserSession;

import org.json.JSONObject;

/** Session revalidation callback for a stored token. */
public final class SessionCheckCallback implements Response.Listener, Response.ErrorListener {
    public final AuthActivity activity;

    public SessionCheckCallback(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object responseObj) {
        String response = (String) responseObj;
        try {
            JSONObject json = new JSONObject(response.trim());
            // A missing or false success field is treated the same as an explicit rejection.
            if (json.optBoolean("success", false)) {
                // Token valid - go to main/home
                activity.startActivity(new Intent(activity, MainActivity.class));
                // finish closes the auth screen once MainActivity is started, so the auth screen
                // is not kept behind it.
                activity.finish();
            } else {
                // Server rejected the token - clear session
                new UserSession(activity).logoutUser();
                activity.updateAuthButtons();
            }
        } catch (Exception e) {
            // Unparseable response — clear session.
            new UserSession(activity).logoutUser();
            activity.updateAuthButtons();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A ban keeps the stored session; only the buttons are refreshed.
        if (activity.handleBanError(error)) {
            activity.updateAuthButtons();
            return;
        }

        // If the server reports that another device picked up the session,
        // clear the session and show the reason.
        boolean otherDevice = false;
        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                String errBody = new String(error.networkResponse.data).trim();
                JSONObject errObj = new JSONObject(errBody);
                String code = errObj.optString("code", "");

                // Matches the same markers as LoginCallback: code other_device in any letter case,
                // or a true otherDevice flag.
                if ("other_device".equalsIgnoreCase(code) || errObj.optBoolean("otherDevice", false)) {
                    new UserSession(activity).logoutUser();
                    Toast.makeText(activity,
                            errObj.optString("error", "You opened this account from another phone"),
                            Toast.LENGTH_LONG).show();
                    otherDevice = true;
                }
            }
        } catch (Exception ignored) {}
        // The flag keeps the generic expired toast from also showing after the other-device toast.
        if (otherDevice) {
            activity.updateAuthButtons();
            return;
        }

        // Any other failure: clear the session and ask for a new login.
        new UserSession(activity).logoutUser();
        activity.updateAuthButtons();
        Toast.makeText(activity, "Session expired — please log in again", Toast.LENGTH_LONG).show();
    }
}
