/*
 * Handles a Volley string response whose meaning is chosen by kind, with the call's context held
 * in four untyped fields. For kind 2 it parses the JSON reply, then either shows the server's
 * error or pushes the new username into the live session, the remembered login and the fragment's
 * saved nickname. The save button is turned back on before any parsing, so no outcome leaves it
 * disabled.
 */
package androidx.fragment.app;

import app.fragments.SettingsFragment;

import com.android.volley.Response;
import com.calbetia.roleplay.launcher.UserSession;

import org.json.JSONObject;

/**
 * Volley answer chosen by kind. Kind 2 is the username change on the settings screen: a success
 * saves the new name in the session, the saved login (if any) and settings.ini.
 */
public final class f_2 implements Response.Listener<String> {
    /**
     * For kind 2: the SettingsFragment, the trimmed new name, the UserSession the request was
     * built from, and the token it was sent with.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int kind;

    public f_2(Object first, Object second, Object third, Object fourth, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.kind = kind;
    }

    @Override
    public final void onResponse(String response) {
        switch (kind) {
            case 2: {
                SettingsFragment fragment = (SettingsFragment) first;
                String newName = (String) second;
                UserSession session = (UserSession) third;
                String token = (String) fourth;
                // Re-enabled first, as the password change does, so every path gives it back.
                fragment.saveUsernameButton.setEnabled(true);
                try {
                    // The body is trimmed first so surrounding whitespace does not break JSON
                    // parsing.
                    JSONObject res = new JSONObject(response.trim());
                    // A reply without a "success" field counts as failure, and its "error" text,
                    // or a built-in fallback, is shown.
                    if (!res.optBoolean("success", false)) {
                        fragment.showProfileStatus(res.optString("error",
                                "\u067e\u0627\u0634\u06d5\u06a9\u06d5\u0648\u062a \u0633\u06d5\u0631\u06a9\u06d5\u0648\u062a\u0648\u0648 \u0646\u06d5\u0628\u0648\u0648"),
                                false);
                    } else {
                        // The session is rebuilt with the new name and the token the request used,
                        // keeping email, Discord fields and the remember-me choice as they were.
                        session.createSession(newName, session.getEmail(), session.getDiscordTag(),
                                session.getDiscordName(), token, session.isRememberMe());
                        // A remembered login is only rewritten when one exists, so a user who
                        // never saved credentials does not get them saved now.
                        if (!session.getSavedUsername().isEmpty()) {
                            session.saveLoginCredentials(newName, session.getSavedPassword());
                        }
                        fragment.saveNickname(newName);
                        fragment.showProfileStatus("ناو گۆڕدرا", true);
                    }
                } catch (Exception e) {
                    fragment.showProfileStatus("\u0648\u06d5\u06b5\u0627\u0645\u06cc \u0633\u06ce\u0631\u06a4\u06d5\u0631 \u0647\u06d5\u06b5\u06d5\u06cc\u06d5",
                            false);
                }
                return;
            }
        }
    }
}
