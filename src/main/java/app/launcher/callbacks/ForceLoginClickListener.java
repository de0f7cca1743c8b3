/*
 * Dialog button listener that repeats a login attempt with the force flag set. It holds the same
 * credentials and views as the LoginCallback that built the dialog, so the retry reports into the
 * same error area, spinner and button.
 */
package app.launcher.callbacks;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbetia.roleplay.launcher.AuthActivity;
import com.google.android.material.button.MaterialButton;

/** Confirm action for the logged-in-on-another-device dialog: retry with force login. */
public final class ForceLoginClickListener implements DialogInterface.OnClickListener {
    public final AuthActivity activity;
    public final String username;
    public final String password;
    public final boolean rememberMe;
    public final LinearLayout errorLayout;
    public final TextView errorText;
    public final View loadingView;
    public final MaterialButton loginButton;

    /**
     * The parameter order matches LoginCallback's constructor rather than the field order, so the
     * callback can pass its own fields straight through.
     */
    public ForceLoginClickListener(View loadingView, LinearLayout errorLayout, TextView errorText,
                                    AuthActivity activity, MaterialButton loginButton,
                                    String username, String password, boolean rememberMe) {
        this.activity = activity;
        this.username = username;
        this.password = password;
        this.rememberMe = rememberMe;
        this.errorLayout = errorLayout;
        this.errorText = errorText;
        this.loadingView = loadingView;
        this.loginButton = loginButton;
    }

    /**
     * The dialog and which-button arguments are not used, so every click gives the same retry.
     */
    @Override
    public final void onClick(DialogInterface d, int w) {
        // Send the login again with forceLogin=true.
        activity.submitAuthRequest(username, password, rememberMe, true, errorLayout, errorText, loadingView, loginButton);
    }
}
