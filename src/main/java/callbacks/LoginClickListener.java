/*
 * Reads and writes the views of one login dialog, passed in at construction. On click it trims the
 * username but not the password, shows an inline error when either is empty, and otherwise calls
 * AuthActivity.submitAuthRequest. That call receives the remember-me state and the views for
 * progress and errors.
 */
package callbacks;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbetia.roleplay.launcher.AuthActivity;
import com.google.android.material.button.MaterialButton;

/** Submit button of the login dialog: both fields are required, then a normal (not forced) login. */
public final class LoginClickListener implements View.OnClickListener {
    public final AuthActivity activity;
    public final EditText usernameInput;
    public final EditText passwordInput;
    public final CheckBox rememberBox;
    public final TextView errorText;
    public final LinearLayout errorLayout;
    public final View loadingOverlay;
    public final MaterialButton submitButton;

    public LoginClickListener(AuthActivity activity, EditText usernameInput, EditText passwordInput,
                              CheckBox rememberBox, TextView errorText, LinearLayout errorLayout,
                              View loadingOverlay, MaterialButton submitButton) {
        this.activity = activity;
        this.usernameInput = usernameInput;
        this.passwordInput = passwordInput;
        this.rememberBox = rememberBox;
        this.errorText = errorText;
        this.errorLayout = errorLayout;
        this.loadingOverlay = loadingOverlay;
        this.submitButton = submitButton;
    }

    @Override
    public final void onClick(View v) {
        String username = usernameInput.getText().toString().trim();
        // The password is not trimmed, so leading and trailing spaces are part of it.
        String password = passwordInput.getText().toString();
        // Nothing is sent while a field is empty. This listener never hides the error layout
        // itself; errorLayout is handed to submitAuthRequest.
        if (username.isEmpty() || password.isEmpty()) {
            errorText.setText(AuthActivity.localizeErrorMessage("username and password are required"));
            errorLayout.setVisibility(View.VISIBLE);
            return;
        }
        // The remember box is read at click time, so its latest state is the one sent.
        activity.submitAuthRequest(username, password, rememberBox.isChecked(), false,
                errorLayout, errorText, loadingOverlay, submitButton);
    }
}
