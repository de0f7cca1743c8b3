/*
 * Keeps the login state in two private SharedPreferences files: one for session data (profile
 * fields, token, remember-me flag, creation time, avatar and player stats) and one for saved
 * credentials. Every session write goes through one Editor created per instance and ends with
 * apply, so changes are saved asynchronously. hasValidLocalSession decides at app open whether a
 * stored token is worth checking with the server, and logoutUser also clears rules acceptance and
 * two join-related preference files.
 */
package com.calbetia.roleplay.launcher;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.ExecutorService;

import core.UiHelper;

/**
 * Session data; cleared on logout.
 * Login credentials are stored separately and remain after logout.
 */
public class UserSession {

    private static final String PREFS = "CalbeTiaDetails";
    private static final String CREDS_PREFS = "CalbeTiaLoginCreds";

    private final SharedPreferences sharedPreferences;
    private final SharedPreferences credsPrefs;
    /**
     * One editor serves all setters. Each setter applies at once, so one call's puts are never
     * left pending for another.
     */
    private final SharedPreferences.Editor editor;
    private final Context appContext;


    public UserSession(Context context) {
        // The application context is kept so that an instance made from an activity does not hold
        // that activity.
        appContext = context.getApplicationContext();
        sharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        credsPrefs = context.getSharedPreferences(CREDS_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the avatar URL already stored when the caller gives none.
     */
    public void createSession(String username, String email, String discordTag, String discordName, String token, boolean rememberMe) {
        createSession(username, email, discordTag, discordName, token, rememberMe, getAvatarUrl());
    }

    /**
     * A null token or avatar is stored as an empty string. The creation time is reset to now on
     * every call, which restarts the 12-hour window used when remember-me is off.
     */
    public void createSession(String username, String email, String discordTag, String discordName, String token, boolean rememberMe, String avatarUrl) {
        editor.putBoolean("isLoggedIn", true);
        editor.putString("username", username);
        editor.putString("email", email);
        editor.putString("discord_tag", discordTag);
        editor.putString("discord_name", discordName);
        editor.putString("auth_token", token != null ? token : "");
        editor.putBoolean("remember_me", rememberMe);
        editor.putLong("session_created_at", System.currentTimeMillis());
        editor.putString("avatar_url", avatarUrl != null ? avatarUrl : "");
        editor.apply();
    }

    /**
     * These go to the credentials file, which logoutUser does not touch; nulls are stored as empty
     * strings.
     */
    public void saveLoginCredentials(String username, String password) {
        credsPrefs.edit()
                .putString("saved_username", username != null ? username : "")
                .putString("saved_password", password != null ? password : "")
                .apply();
    }

    public String getSavedUsername() {
        return credsPrefs.getString("saved_username", "");
    }

    public String getSavedPassword() {
        return credsPrefs.getString("saved_password", "");
    }

    /**
     * Negative values are clamped to 0 before storing, so -5 kills is saved as 0. The getters
     * clamp again for values written by any other path.
     */
    public void setStats(int hours, int minutes, int kills, int deaths, int cash, int bank) {
        editor.putInt("player_hours", Math.max(0, hours));
        editor.putInt("player_minutes", Math.max(0, minutes));
        editor.putInt("player_kills", Math.max(0, kills));
        editor.putInt("player_deaths", Math.max(0, deaths));
        editor.putInt("player_cash", Math.max(0, cash));
        editor.putInt("player_bank", Math.max(0, bank));
        editor.apply();
    }
    public void setAvatarUrl(String avatarUrl) {
        editor.putString("avatar_url", avatarUrl != null ? avatarUrl : "");
        editor.apply();
    }
    public String getAvatarUrl() {
        return sharedPreferences.getString("avatar_url", "");
    }
    public int getHours() {
        int value = sharedPreferences.getInt("player_hours", 0);
        return Math.max(0, value);
    }

    public int getMinutes() {
        int value = sharedPreferences.getInt("player_minutes", 0);
        return Math.max(0, value);
    }

    public int getKills() {
        int value = sharedPreferences.getInt("player_kills", 0);
        return Math.max(0, value);
    }

    public int getDeaths() {
        int value = sharedPreferences.getInt("player_deaths", 0);
        return Math.max(0, value);
    }

    public int getCash() {
        int value = sharedPreferences.getInt("player_cash", 0);
        return Math.max(0, value);
    }

    public int getBank() {
        int value = sharedPreferences.getInt("player_bank", 0);
        return Math.max(0, value);
    }

    public void setLevel(int level) {
        editor.putInt("player_level", Math.max(0, level));
        editor.apply();
    }

    public int getLevel() {
        int level = sharedPreferences.getInt("player_level", 0);
        return Math.max(0, level);
    }

    /**
     * Reuses the current token and remember-me flag, so profile fields update while the session
     * timestamp is still reset.
     */
    public void createSession(String username, String email, String discordTag, String discordName) {
        createSession(username, email, discordTag, discordName, getToken(), isRememberMe());
    }

    public boolean isLoggedIn() {
        return sharedPreferences.getBoolean("isLoggedIn", false);
    }

    public String getUsername() {
        // A missing username reads as Guest, and a missing Discord name reads as None.
        return sharedPreferences.getString("username", "Guest");
    }

    public String getEmail() {
        return sharedPreferences.getString("email", "");
    }

    public String getDiscordTag() {
        return sharedPreferences.getString("discord_tag", "");
    }

    public String getDiscordName() {
        return sharedPreferences.getString("discord_name", "None");
    }

    public String getToken() {
        return sharedPreferences.getString("auth_token", "");
    }

    public boolean isRememberMe() {
        // Defaults to true, so a session written without the flag never expires by age.
        return sharedPreferences.getBoolean("remember_me", true);
    }

    /** True when the session is likely still valid (checked on app open). */
    public boolean hasValidLocalSession() {
        if (!isLoggedIn()) {
            return false;
        }
        String token = getToken();
        if (token == null || token.isEmpty()) {
            return false;
        }
        // With remember-me set, a logged-in session with a token is accepted with no age check.
        if (isRememberMe()) {
            return true;
        }
        long created = sharedPreferences.getLong("session_created_at", 0L);
        // A missing or zero timestamp makes a non-remembered session invalid.
        if (created <= 0L) {
            return false;
        }
        // Sessions are valid for 12 hours, which is 43,200,000 ms: one created 13 hours ago fails
        // this check. If the clock moved back and the difference is negative, the session still
        // passes.
        return (System.currentTimeMillis() - created) < 12L * 60L * 60L * 1000L;
    }

    public void logoutUser() {
        // Only the session file is cleared; saved credentials stay.
        editor.clear();
        editor.apply();
        // Reading the field makes sure UiHelper's class is initialized.
        ExecutorService executor = UiHelper.executor;
        // Removes accepted_version from the CalbeTiaRules file, so the rules acceptance does not
        // survive logout.
        if (appContext != null) {
            appContext.getSharedPreferences("CalbeTiaRules", Context.MODE_PRIVATE)
                    .edit()
                    .remove("accepted_version")
                    .apply();
        }
        // The join_credential and backend_join files are cleared completely, and each step is
        // skipped when no context is held.
        if (appContext != null) {
            SharedPreferences joinPrefs = appContext.getApplicationContext()
                    .getSharedPreferences("join_credential", Context.MODE_PRIVATE);
            joinPrefs.edit()
                    .clear()
                    .apply();
        }

        if (appContext == null) {
            return;
        }
        SharedPreferences backendPrefs = appContext.getApplicationContext()
                .getSharedPreferences("backend_join", Context.MODE_PRIVATE);
        backendPrefs.edit()
                .clear()
                .apply();

    }
}
