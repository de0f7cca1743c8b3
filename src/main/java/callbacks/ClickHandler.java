/*
 * One instance per button kind, all tied to the same AuthActivity. The kind 7 instance is also the
 * Volley success and error listener of the request it sends, so onResponse and onErrorResponse run
 * only for that registration. The register button is disabled while the request is in flight and
 * re-enabled by whichever listener answers.
 */
package callbacks;

import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.calbetia.roleplay.launcher.AuthActivity;
import com.calbetia.roleplay.CalbeTiaApplication;

import app.launcher.callbacks.RegisterRequest;

import java.nio.charset.StandardCharsets;

/**
 * Clicks on the sign-in screen. Kinds 2/3: age down / up. 4/5: male / female. 6: close the
 * register dialog. 7: send the registration (and, as that request's listeners, its answer).
 * 8: close the login dialog. 9: open the login dialog. 10: open the register dialog.
 */
public final class ClickHandler implements View.OnClickListener, Response.Listener<String>, Response.ErrorListener {
    public final AuthActivity activity;
    public final int kind;

    public ClickHandler(AuthActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        AuthActivity a = activity;
        switch (kind) {
            case 2:
                // Age stays within 1 to 99: at 1 the down button leaves it unchanged but still
                // rewrites the label.
                if (a.age > 1) {
                    a.age--;
                }
                a.ageValue.setText(String.valueOf(a.age));
                return;
            case 3:
                if (a.age < 99) {
                    a.age++;
                }
                a.ageValue.setText(String.valueOf(a.age));
                return;
            case 4:
                // Genders are passed as the strings "1" and "2".
                a.selectGender("1");
                return;
            case 5:
                a.selectGender("2");
                return;
            case 6:
                a.registerDialog.dismiss();
                return;
            case 7: {
                String username = a.usernameInput.getText().toString().trim();
                String password = a.passwordInput.getText().toString();
                String email = a.emailInput.getText().toString().trim();
                // Checks stop at the first problem, so a missing username or password is reported
                // before a missing email. Username and email are trimmed; the password is sent as
                // typed.
                if (username.isEmpty() || password.isEmpty()) {
                    a.showRegisterError(AuthActivity.localizeErrorMessage("username and password are required"), true);
                    return;
                }
                if (email.isEmpty()) {
                    a.showRegisterError(AuthActivity.localizeErrorMessage("email is required"), true);
                    return;
                }
                // Clears any earlier error before sending.
                a.showRegisterError("", false);
                // Disabled so repeated taps cannot queue more registrations; both listeners turn
                // it back on.
                a.registerButton.setEnabled(false);
                RegisterRequest request = new RegisterRequest(a, this, this, username, password, email);
                // Timeout 25000 ms, 0 retries, backoff 1.0. The registration is sent once and
                // fails after 25 s without an answer; Volley never resends it.
                request.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
                CalbeTiaApplication.requestQueue(a).add(request);
                return;
            }
            case 8:
                a.loginDialog.dismiss();
                return;
            case 9:
                a.showLoginDialog();
                return;
            case 10:
                a.showRegisterDialog();
                return;
            default:
        }
    }

    /** Registration answer: a success signs in and goes on to the profile photo. */
    @Override
    public final void onResponse(String response) {
        activity.registerButton.setEnabled(true);
        activity.handleLoginResponse(response, true, activity.errorLayout, activity.errorMessage, false, true);
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        activity.registerButton.setEnabled(true);
        // An HTTP error with a body goes first to handleLoginResponse, then to the ban check. Only
        // when neither takes it, or there was no body at all (such as a timeout or no connection),
        // is the generic Volley message shown.
        if (error.networkResponse != null && error.networkResponse.data != null) {
            String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
            if (activity.handleLoginResponse(body, true, activity.errorLayout, activity.errorMessage, false, true)) {
                return;
            }
            if (activity.handleBanError(error)) {
                activity.registerDialog.dismiss();
                return;
            }
        }
        activity.showRegisterError(AuthActivity.describeVolleyError(error), true);
    }
}
