/*
 * Runs the sign-in screen. On creation it shows any ban or other-device notice carried in the
 * launch intent. Unless the device is banned, it then sends a startup check whose callbacks get
 * the login and register buttons. Those buttons open dialogs built here; the register dialog's
 * widgets are stored in fields that the age, gender and error helpers use later, and the login
 * dialog is kept so a successful reply can dismiss it. submitAuthRequest queues the login or
 * registration request, handleLoginResponse turns a reply into a stored session and the next
 * activity, and static helpers turn server or network failures into text for the user.
 */
package com.calbetia.roleplay.launcher;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.k_2;
import androidx.emoji2.text.p_2;

import app.net.ErrorCallback2;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.calbetia.roleplay.R;
import com.calbetia.roleplay.CalbeTiaApplication;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.messaging.FirebaseMessaging;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;

import app.launcher.callbacks.AuthCheckRequest;
import app.launcher.callbacks.AuthStartupCallback;
import callbacks.ClickHandler;
import app.launcher.callbacks.LoginCallback;
import callbacks.LoginClickListener;
import app.launcher.callbacks.LoginRequest;
import callbacks.MessageCallback;
import app.launcher.callbacks.SessionCheckCallback;
import app.launcher.callbacks.SessionRequest;

import app.game.BanSyncWatcher;
import app.game.GameJoinUtils;
import app.game.NotificationHelper;
import app.game.ServerListLoader;
import core.UiHelper;

import org.ini4j.Wini;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthActivity extends AppCompatActivity {

    public static final int DEFAULT_STATE = 0;

    /**
     * Set only by the show methods, so both stay null until their dialog has been opened once;
     * handleLoginResponse checks for null before dismissing.
     */
    public Dialog registerDialog;
    public Dialog loginDialog;

    public MaterialButton registerButton;
    public EditText usernameInput;
    public EditText emailInput;
    public EditText passwordInput;
    /**
     * These register-dialog views are bound in showRegisterDialog; until then they are null, which
     * showRegisterError guards against but selectGender does not.
     */
    public LinearLayout errorLayout;
    public TextView errorMessage;

    public ImageButton ageMinusButton;
    public TextView ageValue;
    public ImageButton agePlusButton;

    public LinearLayout maleGenderButton;
    public LinearLayout femaleGenderButton;
    public ImageView maleIcon;
    public ImageView femaleIcon;
    public TextView maleLabel;
    public TextView femaleLabel;
    public ImageButton closeButton;

    /**
     * Starting values for the register form; the age is written into the age label each time the
     * dialog opens, and "1" matches the branch that selectGender styles as male.
     */
    public int age = 18;
    public String gender = "1";

    /**
     * Reads "error" first and falls back to "message", so a body with both reports "error". An
     * empty value or the literal text "null" counts as missing. A body that is not JSON, or has
     * neither key, gets the fixed English sentence below.
     */
    public static String extractErrorMessage(String body) {
        JSONObject json = parseJsonObject(body);
        if (json != null) {
            String err = json.optString("error", json.optString("message", ""));
            if (!err.isEmpty() && !"null".equalsIgnoreCase(err)) {
                return err;
            }
        }
        return "Could not create or login. Check username, email, and password.";
    }

    /**
     * Maps known server phrases to fixed localized messages by case-insensitive substring match,
     * so the order of the checks decides ties. Unmatched non-empty text is returned trimmed but
     * otherwise unchanged, and null or blank input gets a generic registration message.
     */
    public static String localizeErrorMessage(String raw) {
        String msg = raw == null ? "" : raw.trim();
        String lower = msg.toLowerCase();

        if (lower.contains("device_account_exists") || lower.contains("ناتوانیت ئەکاونتێکی دووەم")
                || lower.contains("پێشتر ئەکاونتێکی دروست")) {
            return "ئەم مۆبایلە پێشتر ئەکاونتێکی دروست کردووە.\n"
                    + "ناتوانیت ئەکاونتێکی دووەم دروست بکەیت.\n"
                    + "تکایە بچۆرە ژوورەوە بە هەمان یوزەرنەیم و وشەی نهێنی.";
        }
        if (lower.contains("username already") || lower.contains("user already")) {
            return "ئەم یوسەرنەیمە پێشتر تۆمارکراوە";
        }
        if (lower.contains("email already") || lower.contains("email is already")) {
            return "ئەم ئیمەیڵە پێشتر تۆمارکراوە";
        }
        // Here && binds tighter than ||, so this matches either the first phrase or text holding
        // both "username" and "format". For example, "Invalid username format" lands here, while
        // "Invalid username or password" falls through to the later check.
        if (lower.contains("firstname_lastname") || lower.contains("username") && lower.contains("format")) {
            return "یوسەرنەیم دەبێت بە شێوازی ناو_ناو بێت (وەک Ali_Karwan)";
        }
        if (lower.contains("password must") || lower.contains("at least 6")) {
            return "وشەی نهێنی دەبێت ٦ پیت یان زیاتر بێت";
        }
        if (lower.contains("username and password are required")) {
            return "یوسەرنەیم و وشەی نهێنی پێویستن";
        }
        if (lower.contains("email is required")) {
            return "تکایە ئیمەیڵ بنووسە";
        }
        if (lower.contains("valid email")) {
            return "تکایە ئیمەیڵێکی دروست بنووسە";
        }
        if (lower.contains("invalid username or password")) {
            return "یوسەرنەیم یان وشەی نهێنی هەڵەیە";
        }
        if (lower.contains("device fingerprint")) {
            return "ناتوانرێت مۆبایلەکە بناسرێت — دووبارە هەوڵ بدە";
        }
        if (lower.contains("invalid server") || lower.equals("server error") || lower.contains("وەڵامی سێرڤەر")) {
            return "کێشە لە تۆمارکردن: یوسەرنەیم، ئیمەیڵ یان وشەی نهێنی هەڵەیە. دووبارە هەوڵ بدە.";
        }

        // Checked after all phrase matches, so only null or whitespace-only input reaches this
        // fallback.
        if (msg.isEmpty()) {
            return "کێشە لە تۆمارکردن: یوسەرنەیم، ئیمەیڵ یان وشەی نهێنی هەڵەیە.";
        }
        return msg;
    }

    /**
     * Tolerates a leading byte-order mark and text around the JSON. For example, "Notice: x
     * {\"error\":\"bad\"}" fails the direct parse because it does not start with a brace, then
     * parses the span from the first '{' to the last '}'. Returns null for null input or when
     * neither attempt yields an object.
     */
    public static JSONObject parseJsonObject(String raw) {
        if (raw == null) return null;
        String trimmed = raw.trim();
        if (trimmed.startsWith("\uFEFF")) {
            trimmed = trimmed.substring(1).trim();
        }
        try {
            if (trimmed.startsWith("{")) {
                return new JSONObject(trimmed);
            }
        } catch (Exception ignore) { }
        int start = trimmed.indexOf('{');
        int end = trimmed.lastIndexOf('}');
        if (start >= 0 && end > start) {
            try {
                return new JSONObject(trimmed.substring(start, end + 1));
            } catch (Exception ignore) { }
        }
        return null;
    }

    /**
     * A response body takes priority over the error type, so a timeout that still carries a body
     * is described from that body. Only body-less timeouts and connection failures get their own
     * messages. Anything else, including an exception while reading the body, ends in the generic
     * network message.
     */
    public static String describeVolleyError(VolleyError error) {
        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                String body = new String(error.networkResponse.data, StandardCharsets.UTF_8).trim();
                String extracted = extractErrorMessage(body);
                return localizeErrorMessage(extracted);
            }
            if (error instanceof TimeoutError) {
                return "کاتی پەیوەندی تەواو بوو — دووبارە هەوڵ بدە";
            }
            if (error instanceof NoConnectionError) {
                return "ئینتەرنێت نییە — دڵنیابەرەوە لە پەیوەندی";
            }
        } catch (Exception ignore) {
        }
        return "کێشەی پەیوەندی هەیە، دووبارە هەوڵ بدە.";
    }

    /**
     * Shows, hides and wires the two entry buttons. Each button is looked up by id and skipped
     * when absent from the layout.
     */
    public final void updateAuthButtons() {
        // A banned device gets neither button and no listeners, so neither dialog can be opened
        // from here.
        if (BanSyncWatcher.isBanned()) {
            View btnLogin = findViewById(R.id.btnOpenLogin);
            View btnRegister = findViewById(R.id.btnOpenRegister);
            if (btnLogin != null) btnLogin.setVisibility(View.GONE);
            if (btnRegister != null) btnRegister.setVisibility(View.GONE);
            return;
        }
        View btnLogin = findViewById(R.id.btnOpenLogin);
        View btnRegister = findViewById(R.id.btnOpenRegister);
        if (btnLogin != null) {
            btnLogin.setVisibility(View.VISIBLE);
            btnLogin.setOnClickListener(new ClickHandler(this, 9));
        }
        if (btnRegister != null) {
            // Registration is offered only while no account is saved on this device
            if (!new UserSession(AuthActivity.this).getSavedUsername().isEmpty()) {
                btnRegister.setVisibility(View.GONE);
            } else {
                btnRegister.setVisibility(View.VISIBLE);
                btnRegister.setOnClickListener(new ClickHandler(this, 10));
            }
        }
    }

    /**
     * Widens the dialog to 94% of the screen, capped at the screen width minus 16dp. For example,
     * a 1000px screen at density 2 gives min(940, 968) = 940px, but a 200px screen at density 3
     * gives min(188, 152) = 152px. The height is worked out the same way with a 12dp margin when
     * tallLayout is set, otherwise it wraps its content. Does nothing for a null dialog or a
     * dialog without a window.
     */
    public final void sizeDialog(Dialog dialog, boolean tallLayout) {
        if (dialog == null || dialog.getWindow() == null) return;
        Window window = dialog.getWindow();
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = (int) (metrics.widthPixels * 0.94f);
        width = Math.min(width, metrics.widthPixels - Math.round(16 * getResources().getDisplayMetrics().density));
        int height;
        if (tallLayout) {
            height = (int) (metrics.heightPixels * 0.94f);
            height = Math.min(height, metrics.heightPixels - Math.round(12 * getResources().getDisplayMetrics().density));
        } else {
            height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        window.setLayout(width, height);
        window.setGravity(Gravity.CENTER);
        // Resize mode keeps the focused input above the keyboard, and the hidden state stops the
        // keyboard from popping up as soon as the dialog opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Returns true only after starting the next activity and finishing this one. Returns false
     * when the reply reports failure or cannot be parsed; in that case the message goes to errBox
     * or a toast, and the catch path below shows it only in the box.
     */
    public final boolean handleLoginResponse(String response, boolean rememberDefault,
                                        LinearLayout errBox, TextView errText,
                                        boolean dismissLogin, boolean goToPhotoPicker) {
        try {
            String trimmed = response == null ? "" : response.trim();
            if (trimmed.startsWith("\uFEFF")) {
                trimmed = trimmed.substring(1).trim();
            }

            String username = "Player";
            String email = "";
            String discordTag = "None";
            String discordName = "None";
            String avatarUrl = "";
            String token = "";
            boolean rememberMe = rememberDefault;
            UserSession session = new UserSession(AuthActivity.this);

            // A bare "success" reply carries no user data, so the session is stored with the
            // defaults above and remember forced on. It goes straight to the main activity without
            // dismissing any open dialog.
            if (trimmed.equalsIgnoreCase("success")) {
                session.createSession(username, email, discordTag, discordName, token, true);
                startActivity(new Intent(AuthActivity.this, MainActivity.class));
                finish();
                return true;
            }

            JSONObject json = parseJsonObject(trimmed);
            if (json == null) {
                // Routed into the catch block below, where the raw reply is run through the error
                // helpers.
                throw new JSONException("no json");
            }

            // Either a true "success" flag or a message equal to "success" counts as success.
            if (json.optBoolean("success", false) || "success".equalsIgnoreCase(json.optString("message", ""))) {
                JSONObject user = json.optJSONObject("user");
                if (user != null) {
                    username = user.optString("username", username);
                    email = user.optString("email", email);
                    discordTag = user.optString("discordTag", discordTag);
                    discordName = user.optString("discordName", discordName);
                    avatarUrl = user.optString("avatarUrl", avatarUrl);
                }
                // A top-level avatarUrl is used only when the user object gave none.
                if (avatarUrl == null || avatarUrl.isEmpty()) {
                    avatarUrl = json.optString("avatarUrl", "");
                }
                token = json.optString("token", token);
                // The server's rememberMe replaces the caller's default only when the key is
                // present.
                if (json.has("rememberMe")) {
                    rememberMe = json.optBoolean("rememberMe", rememberMe);
                }

                session.createSession(username, email, discordTag, discordName, token, rememberMe,
                        GameJoinUtils.toAbsoluteUrl(avatarUrl));

                if (json.has("skin")) {
                    int skinIndex = json.optInt("skin", 0);
                    int cached = GameJoinUtils.getSkinId(AuthActivity.this);
                    // A server skin of 0 does not replace a positive cached skin. For example,
                    // skin 0 with cached 5 keeps 5, while skin 0 with no cached skin (0 or less)
                    // is saved.
                    if (skinIndex > 0 || cached <= 0) {
                        GameJoinUtils.saveSkinSelection(skinIndex, AuthActivity.this,
                                json.optString("image", ""));
                    }
                }
                if (json.has("level")) {
                    session.setLevel(json.optInt("level", 0));
                }
                // Stats are written only when one of these four keys is present; a reply with just
                // minutes or deaths leaves them untouched, and missing fields default to 0.
                if (json.has("hours") || json.has("kills") || json.has("cash") || json.has("bank")) {
                    session.setStats(
                            json.optInt("hours", 0),
                            json.optInt("minutes", 0),
                            json.optInt("kills", 0),
                            json.optInt("deaths", 0),
                            json.optInt("cash", 0),
                            json.optInt("bank", 0));
                }

                saveNicknameToSettings(username);

                Context app = getApplicationContext();
                GameJoinUtils.onSessionStarted();
                // The static flag lets only the first successful login in the process start a
                // server-list load; later logins skip it.
                if (!GameJoinUtils.serverListRequested) {
                    GameJoinUtils.serverListRequested = true;
                    ServerListLoader.load(app, new p_2(app, 7, false));
                }

                Context notifyContext = getApplicationContext();
                NotificationHelper.init(notifyContext);
                FirebaseMessaging.getInstance().getToken().addOnSuccessListener(
                        new ErrorCallback2(13, notifyContext));

                if (errBox != null) {
                    errBox.setVisibility(View.GONE);
                }
                // The register dialog is closed whenever it exists, but the login dialog only when
                // the caller asks for it.
                if (dismissLogin && loginDialog != null) {
                    loginDialog.dismiss();
                }
                if (registerDialog != null) {
                    registerDialog.dismiss();
                }
                if (goToPhotoPicker) {
                    startActivity(new Intent(AuthActivity.this, ProfilePhotoActivity.class));
                } else {
                    startActivity(new Intent(AuthActivity.this, MainActivity.class));
                }
                finish();
                return true;
            }

            // Falls back from "error" to "message" to "Login failed". The last of these matches no
            // phrase in localizeErrorMessage, so it is shown as is.
            String msg = json.optString("error", json.optString("message", "Login failed"));
            msg = localizeErrorMessage(msg);
            if (errBox != null && errText != null) {
                errText.setText(msg);
                errBox.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(AuthActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.e("CalbeTiaAuth", "parse auth response", e);
            // The raw reply is used here, so a non-JSON body gets the fixed English sentence from
            // extractErrorMessage, which has no localized match and is shown unchanged.
            String fallback = extractErrorMessage(response);
            fallback = localizeErrorMessage(fallback);
            if (errText != null && errBox != null) {
                errText.setText(fallback);
                errBox.setVisibility(View.VISIBLE);
            }
        }
        return false;
    }

    /**
     * Returns true only when the error body parses as JSON and GameJoinUtils.isBannedResponse
     * accepts it, and the ban has been passed to BanSyncWatcher. A missing body, unparsable JSON,
     * a non-ban reply or the "other_device" code all return false, so the caller keeps its own
     * handling.
     */
    public final boolean handleBanError(VolleyError error) {
        try {
            if (error.networkResponse == null || error.networkResponse.data == null) {
                return false;
            }
            JSONObject ban = new JSONObject(
                    new String(error.networkResponse.data).trim());
            if (!GameJoinUtils.isBannedResponse(ban)) {
                return false;
            }
            String code = ban.optString("code", "");
            if ("other_device".equalsIgnoreCase(code)) {
                return false;
            }
            BanSyncWatcher.reportBan(AuthActivity.this,
                    ban.optString("error", "Banned by admin"));
            return true;
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * A no-op until showRegisterDialog has bound the error views.
     */
    public final void showRegisterError(String message, boolean show) {
        if (errorLayout == null || errorMessage == null) return;
        if (show) {
            errorMessage.setText(message);
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh dialog on every call and replaces the loginDialog field, so only the latest
     * instance can be dismissed by handleLoginResponse. A banned device gets a ban report instead.
     */
    public final void showLoginDialog() {
        if (BanSyncWatcher.isBanned()) {
            BanSyncWatcher.reportBan(AuthActivity.this, "This device is banned.");
            return;
        }
        loginDialog = new Dialog(this);
        loginDialog.setContentView(R.layout.login);
        sizeDialog(loginDialog, false);

        TextView loginErrorText = loginDialog.findViewById(R.id.txtLoginErrorMessage);
        LinearLayout loginErrorBox = loginDialog.findViewById(R.id.layoutLoginError);
        EditText loginUsername = loginDialog.findViewById(R.id.edtLoginUsername);
        EditText loginPassword = loginDialog.findViewById(R.id.edtLoginPassword);
        CheckBox loginRemember = loginDialog.findViewById(R.id.chkRememberMe);
        MaterialButton loginDismiss = loginDialog.findViewById(R.id.btnLoginDismiss);
        MaterialButton loginSubmit = loginDialog.findViewById(R.id.btnLoginSubmit);

        loginErrorBox.setVisibility(View.GONE);
        loginDismiss.setOnClickListener(new ClickHandler(this, 8));
        View loginLoadingOverlay = loginDialog.findViewById(R.id.loginLoadingOverlay);

        // Credentials saved by UserSession are copied into the fields so the user can sign in
        // again without retyping.
        UserSession savedSession = new UserSession(AuthActivity.this);
        String storedLoginUsername = savedSession.getSavedUsername();
        String storedLoginPassword = savedSession.getSavedPassword();
        if (storedLoginUsername != null && !storedLoginUsername.isEmpty()) {
            loginUsername.setText(storedLoginUsername);
        }
        if (storedLoginPassword != null && !storedLoginPassword.isEmpty()) {
            loginPassword.setText(storedLoginPassword);
        }

        // The listener is given the dialog's own views, so it can read the inputs and drive the
        // error box, overlay and button of this dialog instance.
        loginSubmit.setOnClickListener(new LoginClickListener(this, loginUsername, loginPassword,
                loginRemember, loginErrorText, loginErrorBox, loginLoadingOverlay, loginSubmit));
        loginDialog.show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so the layout is inflated for landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.activity_auth);
        GameJoinUtils.applyLightBars(this);
        GameJoinUtils.applyWindowInsets(findViewById(R.id.authContentScroll));

        View btnLogin = findViewById(R.id.btnOpenLogin);
        View btnRegister = findViewById(R.id.btnOpenRegister);
        // Both buttons stay hidden until the startup check or updateAuthButtons reveals them.
        if (btnLogin != null) btnLogin.setVisibility(View.GONE);
        if (btnRegister != null) btnRegister.setVisibility(View.GONE);

        // A ban notice ends onCreate early, so no startup request is sent. The extra is removed so
        // later reads of this intent no longer see it, and the dialog is posted so it runs after
        // onCreate returns.
        if (getIntent() != null && getIntent().getBooleanExtra("show_ban", false)) {
            String reason = getIntent().getStringExtra("ban_reason");
            getIntent().removeExtra("show_ban");
            getWindow().getDecorView().post(new MessageCallback(AuthActivity.this, reason, 0));
            return;
        }
        // Unlike the ban notice, this one does not return, so the ban check and the startup
        // request below still run.
        if (getIntent() != null && getIntent().getBooleanExtra("other_device", false)) {
            String reason = getIntent().getStringExtra("other_device_msg");
            getIntent().removeExtra("other_device");
            if (reason == null || reason.isEmpty()) {
                reason = "You opened this account from another phone";
            }
            final String deviceReason = reason;
            getWindow().getDecorView().post(new MessageCallback(AuthActivity.this, deviceReason, 1));
        }

        if (BanSyncWatcher.isBanned()) {
            getWindow().getDecorView().post(new k_2(18, AuthActivity.this));
            return;
        }

        // One callback class serves as both listener arguments, and caching is turned off so every
        // launch asks the server again instead of reusing a stored reply.
        Request<String> startupRequest = new AuthCheckRequest(this,
                new AuthStartupCallback(AuthActivity.this, btnLogin, btnRegister),
                new AuthStartupCallback(AuthActivity.this, btnLogin, btnRegister));
        startupRequest.setShouldCache(false);
        RequestQueue requestQueue = CalbeTiaApplication.requestQueue(this);
        requestQueue.add(startupRequest);
    }

    /**
     * Rebuilds the dialog and rebinds every register field each time it opens. The age label shows
     * the current age field, so a value changed in an earlier dialog carries over.
     */
    public final void showRegisterDialog() {
        if (BanSyncWatcher.isBanned()) {
            BanSyncWatcher.reportBan(AuthActivity.this, "This device is banned.");
            return;
        }
        registerDialog = new Dialog(this);
        registerDialog.setContentView(R.layout.register);
        sizeDialog(registerDialog, true);

        emailInput = registerDialog.findViewById(R.id.edtEmail);
        usernameInput = registerDialog.findViewById(R.id.edtUsername);
        ageValue = registerDialog.findViewById(R.id.txtAgeValue);
        errorLayout = registerDialog.findViewById(R.id.layoutError);
        errorMessage = registerDialog.findViewById(R.id.txtErrorMessage);
        passwordInput = registerDialog.findViewById(R.id.edtPassword);
        ageMinusButton = registerDialog.findViewById(R.id.btnAgeMinus);
        agePlusButton = registerDialog.findViewById(R.id.btnAgePlus);
        closeButton = registerDialog.findViewById(R.id.btnCloseDialog);

        maleGenderButton = registerDialog.findViewById(R.id.btnGenderMale);
        femaleGenderButton = registerDialog.findViewById(R.id.btnGenderFemale);

        maleIcon = registerDialog.findViewById(R.id.imgMaleIcon);
        femaleIcon = registerDialog.findViewById(R.id.imgFemaleIcon);

        maleLabel = registerDialog.findViewById(R.id.txtMaleLabel);
        femaleLabel = registerDialog.findViewById(R.id.txtFemaleLabel);
        registerButton = registerDialog.findViewById(R.id.btnRegister);

        errorLayout.setVisibility(View.GONE);
        ageValue.setText(String.valueOf(age));

        ageMinusButton.setOnClickListener(new ClickHandler(this, 2));
        agePlusButton.setOnClickListener(new ClickHandler(this, 3));

        maleGenderButton.setOnClickListener(new ClickHandler(this, 4));
        femaleGenderButton.setOnClickListener(new ClickHandler(this, 5));

        closeButton.setOnClickListener(new ClickHandler(this, 6));

        registerButton.setOnClickListener(new ClickHandler(this, 7));
        registerDialog.show();
    }

    /**
     * The rules_ready intent extra skips the session check and shows the buttons at once;
     * otherwise the decision is left to UiHelper.verifySession with the same callback.
     */
    public final void acceptRules(View btnLogin, View btnRegister) {
        AuthStartupCallback startupCallback = new AuthStartupCallback(AuthActivity.this, btnLogin, btnRegister);
        if (getIntent() != null && getIntent().getBooleanExtra("rules_ready", false)) {
            startupCallback.showAuthButtons();
            return;
        }
        UiHelper.verifySession(AuthActivity.this, startupCallback);
    }

    /**
     * errBox and actionBtn must be non-null. The button is disabled and the overlay shown before
     * the request is queued, and nothing here turns them back. The same LoginCallback class is
     * passed as both request listeners.
     */
    public final void submitAuthRequest(String username, String password, boolean rememberMe,
                                   boolean isLogin, LinearLayout errBox, TextView errText,
                                   View loadingOverlay, MaterialButton actionBtn) {
        errBox.setVisibility(View.GONE);
        actionBtn.setEnabled(false);
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(View.VISIBLE);
        }
        Request<String> loginRequest = new LoginRequest(
                this,
                new LoginCallback(loadingOverlay, errBox, errText,
                        AuthActivity.this, actionBtn, username, password, rememberMe),
                new LoginCallback(loadingOverlay, errBox, errText,
                        AuthActivity.this, actionBtn, username, password, rememberMe),
                username, password, rememberMe, isLogin);
        // A 25-second timeout with zero retries, so one slow attempt fails instead of being
        // resent.
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
        RequestQueue queue = CalbeTiaApplication.requestQueue(this);
        queue.add(loginRequest);
    }

    /**
     * Writes Documents/CalbeTia/SAMP/settings.ini, creating folders and file as needed. It sets
     * client name, clears client password, and fills version only when missing or blank. Other
     * keys are kept.
     */
    public final void saveNicknameToSettings(String newName) {
        try {
            File docs = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOCUMENTS);
            File dir = new File(new File(docs, "CalbeTia"), "SAMP");
            // The return values of mkdirs and createNewFile are ignored; if either fails, the Wini
            // read or store below throws and is logged.
            if (!dir.exists()) dir.mkdirs();
            File settings = new File(dir, "settings.ini");
            if (!settings.exists()) settings.createNewFile();

            Wini ini = new Wini(settings);
            ini.put("client", "name", newName);
            ini.put("client", "password", "");

            // Only a missing or blank version gets the default; any version already set is kept.
            if (ini.get("client", "version") == null ||
                    ini.get("client", "version").trim().isEmpty()) {
                ini.put("client", "version", "0.3.7");
            }
            ini.store();
        } catch (Exception e) {
            Log.w("CalbeTiaAuth", "Could not sync nickname to settings.ini", e);
        }
        // Outside the try, so the client identity sync runs even when the ini write failed.
        GameJoinUtils.syncClientIdentity(AuthActivity.this);
    }

    /**
     * "1" selects the male styling, and any other value is stored as given but styled as female.
     * Needs the register dialog's gender views to be bound first.
     */
    public final void selectGender(String value) {
        gender = value;

        if (value.equals("1")) {
            maleGenderButton.setBackgroundResource(R.drawable.bg_gender_selected);
            maleIcon.setColorFilter(Color.parseColor("#3B82F6"));
            maleLabel.setTextColor(Color.parseColor("#FFFFFF"));

            femaleGenderButton.setBackgroundResource(R.drawable.bg_gender_default);
            femaleIcon.setColorFilter(Color.parseColor("#52525B"));
            femaleLabel.setTextColor(Color.parseColor("#A1A1AA"));
        } else {
            femaleGenderButton.setBackgroundResource(R.drawable.bg_gender_selected);
            femaleIcon.setColorFilter(Color.parseColor("#EC4899"));
            femaleLabel.setTextColor(Color.parseColor("#FFFFFF"));

            maleGenderButton.setBackgroundResource(R.drawable.bg_gender_default);
            maleIcon.setColorFilter(Color.parseColor("#52525B"));
            maleLabel.setTextColor(Color.parseColor("#A1A1AA"));
        }
    }

    /**
     * Sends an uncached session check for the given username, with the same callback class
     * handling both outcomes.
     */
    public final void checkAccount(String username) {
        Request<String> sessionCheck = new SessionRequest(
                this,
                new SessionCheckCallback(AuthActivity.this),
                new SessionCheckCallback(AuthActivity.this),
                username);
        sessionCheck.setShouldCache(false);
        RequestQueue requestQueue = CalbeTiaApplication.requestQueue(this);
        requestQueue.add(sessionCheck);
    }
}
