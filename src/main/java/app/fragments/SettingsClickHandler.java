/*
 * One click listener type serves every settings control; caseId, fixed at construction, picks the
 * action. Cases 0 and 1 validate form input, then send authenticated profile requests through the
 * application's shared Volley queue and disable their save button until a reply arrives. Cases 2
 * to 6 switch settings panels, 7 starts an app-update check on the network executor, 8 returns to
 * the home fragment, 9 confirms and then reinstalls the base game files, and any other value opens
 * the profile photo screen.
 */
package app.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calbetia.roleplay.R;
import com.calbetia.roleplay.launcher.MainActivity;
import com.calbetia.roleplay.launcher.ProfilePhotoActivity;
import com.calbetia.roleplay.launcher.UserSession;
import com.calbetia.roleplay.CalbeTiaApplication;

import java.io.File;

import app.game.AppUpdateChecker;
import app.launcher.callbacks.DialogClickListener;
import app.sync.CallbackDispatcher;

/**
 * Click handler shared by the settings screen; caseId selects the action, and any value above 9
 * opens the profile photo screen.
 */
public final class SettingsClickHandler implements View.OnClickListener {
    /**
     * Values 0 to 9 have their own branches; anything else, including negatives, takes the default
     * branch.
     */
    public final int caseId;
    public final SettingsFragment fragment;

    public SettingsClickHandler(SettingsFragment fragment, int i) {
        this.caseId = i;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Every branch that needs the host activity returns quietly when it is null, so a click
        // after detach does nothing.
        int i = this.caseId;
        SettingsFragment settingsFragment = this.fragment;
        switch (i) {
            case 0:
                File file = SettingsFragment.calbetiaDir;
                if (settingsFragment.getHostActivity() == null || settingsFragment.usernameInput == null) {
                    return;
                }
                // The name is trimmed before checks, so "  john_doe " is sent as "john_doe".
                String trim = settingsFragment.usernameInput.getText().toString().trim();
                // Each failed check shows its own status message and sends nothing.
                if (trim.isEmpty()) {
                    settingsFragment.showProfileStatus("ناو بنووسە", false);
                    return;
                } else if (!trim.contains("_")) {
                    settingsFragment.showProfileStatus("ناو دەبێت وەک name_name بێت", false);
                    return;
                } else {
                    // A new UserSession is built on each click, so the token read is whatever is
                    // stored at click time.
                    UserSession userSession = new UserSession(settingsFragment.getHostActivity());
                    String token = userSession.getToken();
                    // The token is checked before the button is disabled, so a missing session
                    // never leaves the button stuck off.
                    if (token == null || token.isEmpty()) {
                        settingsFragment.showProfileStatus("دووبارە بچۆ ژوورەوە", false);
                        return;
                    } else {
                        // Disabled to block double submits; ProfileErrorListener case 2 turns it
                        // back on after a failure.
                        settingsFragment.saveUsernameButton.setEnabled(false);
                        // Derive the profile endpoint from the login endpoint
                        String loginUrl = "https://sampleserver.example/api/auth/login";
                        String replacedUrl = loginUrl.replace("/api/auth/login", "/api/user/profile");
                        // String.replace returns the same text when the login path is absent, so
                        // the fixed profile URL is used then.
                        String profileUrl = !replacedUrl.equals(loginUrl) ? replacedUrl : "https://sampleserver.example/api/user/profile";
                        // The success listener receives the trimmed name, the session and the
                        // token, so a success can rebuild the session with the same token that
                        // authorised the request.
                        StringRequest stringRequest = new AuthHeaderStringRequest(profileUrl, new androidx.fragment.app.f_2(settingsFragment, trim, userSession, token, 2), new ProfileErrorListener(settingsFragment, 2), token, trim);
                        // A 20 s timeout with zero retries, so a slow server never receives the
                        // same update twice.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
                        // The request goes on the application-wide queue, so it keeps running even
                        // if this fragment is detached before the reply.
                        CalbeTiaApplication.requestQueue(settingsFragment.getHostActivity()).add(stringRequest);
                        return;
                    }
                }
            case 1:
                File file2 = SettingsFragment.calbetiaDir;
                if (settingsFragment.getHostActivity() == null) {
                    return;
                }
                // Missing input fields read as empty text, so they fail the first check below.
                String obj = settingsFragment.currentPasswordInput != null ? settingsFragment.currentPasswordInput.getText().toString() : "";
                String obj2 = settingsFragment.newPasswordInput != null ? settingsFragment.newPasswordInput.getText().toString() : "";
                String obj3 = settingsFragment.confirmPasswordInput != null ? settingsFragment.confirmPasswordInput.getText().toString() : "";
                // Checks run in order (empty, then length, then match), and only the first failure
                // is shown.
                if (obj.isEmpty() || obj2.isEmpty()) {
                    settingsFragment.showProfileStatus("وشەی نهێنی ئێستا و نوێ بنووسە", false);
                } else if (obj2.length() < 6) {
                    settingsFragment.showProfileStatus("وشەی نهێنی نوێ دەبێت ٦ پیت یان زیاتر بێت", false);
                } else if (!obj2.equals(obj3)) {
                    settingsFragment.showProfileStatus("وشە نهێنییەکان یەک ناگرنەوە", false);
                } else {
                    // The new password is handed to the success listener, while the request
                    // carries the current and new passwords together.
                    UserSession userSession2 = new UserSession(settingsFragment.getHostActivity());
                    String token2 = userSession2.getToken();
                    if (token2 == null || token2.isEmpty()) {
                        settingsFragment.showProfileStatus("دووبارە بچۆ ژوورەوە", false);
                        return;
                    } else {
                        // The button is disabled only after every local check and the token check
                        // pass.
                        settingsFragment.savePasswordButton.setEnabled(false);
                        // Derive the profile endpoint from the login endpoint
                        String loginUrl2 = "https://sampleserver.example/api/auth/login";
                        String replacedUrl2 = loginUrl2.replace("/api/auth/login", "/api/user/profile");
                        String profileUrl2 = !replacedUrl2.equals(loginUrl2) ? replacedUrl2 : "https://sampleserver.example/api/user/profile";
                        // Posts to the same profile URL as the username change; the request's
                        // "action" field tells them apart.
                        StringRequest stringRequest2 = new PasswordChangeRequest(profileUrl2, new CallbackDispatcher(settingsFragment, userSession2, obj2, 6), new ProfileErrorListener(settingsFragment, 0), token2, obj, obj2);
                        // The same policy as the username change: 20 s timeout, zero retries.
                        stringRequest2.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
                        CalbeTiaApplication.requestQueue(settingsFragment.getHostActivity()).add(stringRequest2);
                        return;
                    }
                }
                // Reached only after one of the validation messages above; nothing was sent.
                return;
            case 2:
                File file3 = SettingsFragment.calbetiaDir;
                // Cases 2 to 6 map straight to panels 0 to 4.
                settingsFragment.showPanel(0);
                return;
            case 3:
                File file4 = SettingsFragment.calbetiaDir;
                settingsFragment.showPanel(1);
                return;
            case 4:
                File file5 = SettingsFragment.calbetiaDir;
                settingsFragment.showPanel(2);
                return;
            case 5:
                File file6 = SettingsFragment.calbetiaDir;
                settingsFragment.showPanel(3);
                return;
            case 6:
                File file7 = SettingsFragment.calbetiaDir;
                settingsFragment.showPanel(4);
                return;
            case 7:
                File file8 = SettingsFragment.calbetiaDir;
                if (settingsFragment.getHostActivity() == null) {
                    return;
                }
                FragmentActivity host = settingsFragment.getHostActivity();
                // Runs on the network executor to stay off the UI thread, and is skipped once the
                // host is finishing.
                if (host != null && !host.isFinishing()) {
                    // The task is handed the host activity itself, so the result can be shown on
                    // it.
                    AppUpdateChecker.networkExecutor.execute(new androidx.activity.b_2(host, 1));
                    return;
                }
                return;
            case 8:
                File file9 = SettingsFragment.calbetiaDir;
                // Only a MainActivity host handles this action; other hosts ignore the click.
                if (settingsFragment.getHostActivity() instanceof MainActivity) {
                    ((MainActivity) settingsFragment.getHostActivity()).showHomeFragment();
                    return;
                }
                return;
            case 9:
                File file10 = SettingsFragment.calbetiaDir;
                if (settingsFragment.getHostActivity() == null) {
                    return;
                }
                // Confirms first because the positive button removes local mod files and
                // reinstalls the base package.
                AlertDialog.Builder builder = new AlertDialog.Builder(settingsFragment.getHostActivity(), R.style.CustomAlertDialog);
                builder.setTitle("فایلە سەرەکییەکان دابگریت؟");
                builder.setMessage("ئەمە مۆدەکانی Sample Server لەم مۆبایلە دەسڕێتەوە و پاکێجی سەرەکی دووبارە دادەگرێت. بەردەوام بیت؟");
                // DialogClickListener kind 1 carries out the reinstall for the fragment; the
                // negative button only closes the dialog.
                builder.setPositiveButton("بەڵێ، دابگرە", new DialogClickListener(1, settingsFragment));
                builder.setNegativeButton("هەڵوەشاندنەوە", new DismissDialogListener());
                AlertDialog create = builder.create();
                create.show();
                // getButton returns null until the dialog is shown, so these colour calls must
                // follow show(); -1 is the positive button and -2 the negative.
                create.getButton(-1).setTextColor(-2349530);
                create.getButton(-2).setTextColor(-7829368);
                return;
            default:
                File file11 = SettingsFragment.calbetiaDir;
                if (settingsFragment.getHostActivity() == null) {
                    return;
                }
                // from_settings tells ProfilePhotoActivity it was opened from here; the fragment's
                // launchIntent starts it.
                Intent intent = new Intent(settingsFragment.getHostActivity(), ProfilePhotoActivity.class);
                intent.putExtra("from_settings", true);
                settingsFragment.launchIntent(intent);
                return;
        }
    }
}
