/*
 * Runs AuthActivity under Robolectric against the StubBackend server, which is started once for
 * the class and whose data StubStore resets before every test. Tests fill the login or register
 * dialog, press submit, and poll with Wait.stepping until the backend's answer reaches the UI.
 * They then check UserSession's saved state, StubStore's users and sessions, and the next activity
 * the application was asked to start. Ban results are read from the static BanSyncWatcher.instance
 * and its dialog. authIntent marks the rules as ready so that most tests skip the rules dialog.
 */
package com.calbetia.roleplay.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.game.BanSyncWatcher;

import backend.StubStore;

import com.calbetia.roleplay.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.SignIn;
import testutil.Wait;

/** The sign-in screen against the backend stand-in: log in, register, other device, bans, saved session. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    /**
     * The Robolectric application, used to read sessions, preferences and started activities.
     */
    private Application app;

    @BeforeClass
    public static void backend() throws Exception {
        // The backend server is started once for the whole class; each test only resets its data.
        backend.StubBackend.ensureStarted();
    }

    @Before
    public void setUp() {
        // Resets the backend data so every test sees the same accounts and sessions.
        StubStore.reset();
        app = RuntimeEnvironment.getApplication();
        // The watcher is static and may keep a ban from an earlier test; instance is null until
        // something has created it.
        if (BanSyncWatcher.instance != null) {
            BanSyncWatcher.instance.banned = false;
        }
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void rightPasswordSavesTheSessionAndOpensMain() {
        AuthActivity auth = openAuth();
        Dialog login = openLogin(auth);
        submitLogin(login, "Ali_Karwan", "secret123");
        // Waits for the login response and the start of the next activity.
        Intent next = nextScreen();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        UserSession session = new UserSession(app);
        assertTrue(session.hasValidLocalSession());
        assertEquals("Ali_Karwan", session.getUsername());
        // The saved token must match a session the backend created.
        assertNotNull(backendSession(session.getToken()));
        assertTrue(auth.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheMessageAndSavesNoSession() {
        // These credentials must survive the failed login unchanged.
        new UserSession(app).saveLoginCredentials("Ali_Karwan", "secret123");
        AuthActivity auth = openAuth();
        Dialog login = openLogin(auth);
        submitLogin(login, "Ali_Karwan", "wrong-password");
        View errorBox = login.findViewById(R.id.layoutLoginError);
        // The error box appears only after the backend answers, hence the poll.
        assertTrue(Wait.stepping(() -> errorBox.getVisibility() == View.VISIBLE, 10_000));
        assertEquals(AuthActivity.localizeErrorMessage("Invalid username or password"),
                text(login, R.id.txtLoginErrorMessage));
        assertFalse(new UserSession(app).hasValidLocalSession());
        // The failed attempt must not overwrite the saved password.
        assertEquals("secret123", new UserSession(app).getSavedPassword());
        assertTrue(login.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyRequest() {
        AuthActivity auth = openAuth();
        Dialog login = openLogin(auth);
        // The session count is taken before submitting; an equal count afterwards shows no login
        // reached the backend.
        int sessions = StubStore.sessions().size();
        submitLogin(login, "Ali_Karwan", "");
        // Checked without waiting, because the empty-field refusal happens before any request.
        assertEquals(View.VISIBLE, login.findViewById(R.id.layoutLoginError).getVisibility());
        assertEquals(AuthActivity.localizeErrorMessage("username and password are required"),
                text(login, R.id.txtLoginErrorMessage));
        // Submit stays enabled and the loading overlay stays hidden, since no request is in
        // flight.
        assertTrue(login.findViewById(R.id.btnLoginSubmit).isEnabled());
        assertEquals(View.GONE, login.findViewById(R.id.loginLoadingOverlay).getVisibility());
        assertEquals(sessions, StubStore.sessions().size());
    }

    @Test
    public void registerCreatesTheAccountThenAsksForAPhoto() {
        AuthActivity auth = openAuth();
        Dialog register = openRegister(auth);
        submitRegister(register, "Rebin_Aziz", "rebin2025", "rebin@example.com");
        Intent next = nextScreen();
        // Registration leads to the profile photo screen rather than MainActivity.
        assertEquals(ProfilePhotoActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(StubStore.user("Rebin_Aziz"));
        UserSession session = new UserSession(app);
        assertTrue(session.hasValidLocalSession());
        assertEquals("Rebin_Aziz", session.getUsername());
        assertFalse(register.isShowing());
    }

    @Test
    public void takenNameIsRefusedWithTheBackendsMessage() {
        AuthActivity auth = openAuth();
        Dialog register = openRegister(auth);
        // This name already exists in the backend data, so the backend's message is shown through
        // localizeErrorMessage.
        submitRegister(register, "Sara_Ahmed", "another1", "other@example.com");
        View errorBox = register.findViewById(R.id.layoutError);
        assertTrue(Wait.stepping(() -> errorBox.getVisibility() == View.VISIBLE, 10_000));
        assertEquals(AuthActivity.localizeErrorMessage("Username already taken"), text(register, R.id.txtErrorMessage));
        // Submit is enabled again after the refusal so the user can retry.
        assertTrue(register.findViewById(R.id.btnRegister).isEnabled());
        assertFalse(new UserSession(app).hasValidLocalSession());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void accountOpenElsewhereOffersLoginHereAndForcedLoginSucceeds() {
        AuthActivity auth = openAuth();
        Dialog login = openLogin(auth);
        submitLogin(login, "Busy_Player", "busy1234");
        // An account with an active session on another device gets an AlertDialog offering to log
        // in here.
        assertTrue(Wait.stepping(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10_000));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Login here", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Nothing is saved locally until the offer is accepted.
        assertFalse(new UserSession(app).hasValidLocalSession());

        // Accepting forces the login: the new session is saved and the other device's session is
        // marked revoked.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = nextScreen();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new UserSession(app).hasValidLocalSession());
        assertEquals(Boolean.TRUE, backendSession("seed-session-busy-player").get("revoked"));
    }

    @Test
    public void decliningLoginHereKeepsTheOtherPhoneSignedIn() {
        AuthActivity auth = openAuth();
        Dialog login = openLogin(auth);
        submitLogin(login, "Busy_Player", "busy1234");
        assertTrue(Wait.stepping(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10_000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles the main looper so the decline handler's UI updates run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, login.findViewById(R.id.layoutLoginError).getVisibility());
        assertEquals("This account is open on another phone", text(login, R.id.txtLoginErrorMessage));
        // Declining leaves the other device's session unrevoked.
        assertEquals(Boolean.FALSE, backendSession("seed-session-busy-player").get("revoked"));
        assertFalse(new UserSession(app).hasValidLocalSession());
    }

    @Test
    public void bannedAccountGetsTheBanNotice() {
        AuthActivity auth = openAuth();
        Dialog login = openLogin(auth);
        submitLogin(login, "Banned_Player", "banned123");
        // isBanned turns true once the ban reaches BanSyncWatcher; its notice takes the place of
        // the login dialog.
        assertTrue(Wait.stepping(BanSyncWatcher::isBanned, 10_000));
        assertBanNotice("Banned by admin: cheating");
        assertFalse(login.isShowing());
        assertFalse(new UserSession(app).hasValidLocalSession());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bannedDeviceGetsTheBanNoticeAndNoButtons() {
        // A device ban set before the screen opens is found at startup, without any login.
        SignIn.banThisDevice("This phone is banned by admin");
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, authIntent()).setup().get();
        assertTrue(Wait.stepping(BanSyncWatcher::isBanned, 10_000));
        assertBanNotice("This phone is banned by admin");
        // Both entry buttons stay hidden under a ban.
        assertEquals(View.GONE, auth.findViewById(R.id.btnOpenLogin).getVisibility());
        assertEquals(View.GONE, auth.findViewById(R.id.btnOpenRegister).getVisibility());
    }

    @Test
    public void savedValidSessionSkipsTheLogin() {
        // Saves a local session carrying the token of an existing backend session, so startup
        // accepts it and goes to MainActivity.
        SignIn.as("Player", "", "seed-ali-token", 1);
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, authIntent()).setup().get();
        Intent next = nextScreen();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(auth.isFinishing());
        // The login button is never shown on this path.
        assertEquals(View.GONE, auth.findViewById(R.id.btnOpenLogin).getVisibility());
    }

    // ------------------------------------------------------------------ branches

    @Test
    public void sessionTakenOverElsewhereIsClearedAndLoginOffered() {
        SignIn.as("Player", "", "seed-ali-token", 1);
        // Revoking the backend session makes the startup check treat the local session as taken
        // over elsewhere.
        backendSession("seed-ali-token").put("revoked", true);
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, authIntent()).setup().get();
        View loginButton = auth.findViewById(R.id.btnOpenLogin);
        assertTrue(Wait.stepping(() -> loginButton.getVisibility() == View.VISIBLE, 10_000));
        // The local session is cleared and the login button comes back.
        assertFalse(new UserSession(app).isLoggedIn());
        assertEquals("This account is open on another phone", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void rememberedAccountIsPrefilledAndRegisterHidden() {
        // A login with "remember me" makes the backend remember this device's account.
        AuthActivity first = openAuth();
        Dialog login = openLogin(first);
        submitLogin(login, "Sara_Ahmed", "sara2024");
        nextScreen();
        // Logging out and clearing CalbeTiaLoginCreds leaves only the backend's record to supply
        // the prefill below.
        new UserSession(app).logoutUser();
        app.getSharedPreferences("CalbeTiaLoginCreds", 0).edit().clear().commit();

        AuthActivity auth = openAuth();
        // On a device the backend remembers, registration is hidden.
        assertEquals(View.GONE, auth.findViewById(R.id.btnOpenRegister).getVisibility());
        Dialog again = openLogin(auth);
        assertEquals("Sara_Ahmed", text(again, R.id.edtLoginUsername));
        assertEquals("sara2024", text(again, R.id.edtLoginPassword));
    }

    @Test
    public void registrationSendsTheChosenAgeAndGender() {
        AuthActivity auth = openAuth();
        Dialog register = openRegister(auth);
        // Two presses of plus and one of minus make a net one step up, shown as 19.
        register.findViewById(R.id.btnAgePlus).performClick();
        register.findViewById(R.id.btnAgePlus).performClick();
        register.findViewById(R.id.btnAgeMinus).performClick();
        register.findViewById(R.id.btnGenderFemale).performClick();
        assertEquals("19", text(register, R.id.txtAgeValue));
        submitRegister(register, "Lana_Omer", "lana2025", "lana@example.com");
        nextScreen();
        Map<String, Object> user = StubStore.user("Lana_Omer");
        assertEquals("19", String.valueOf(user.get("age")));
        // Female is sent as gender 2; String.valueOf makes the check hold whether the stored value
        // is a number or a string.
        assertEquals("2", String.valueOf(user.get("gender")));
    }

    @Test
    public void registrationWithoutEmailIsRefusedBeforeAnyRequest() {
        AuthActivity auth = openAuth();
        Dialog register = openRegister(auth);
        // An empty email is refused locally: the error shows at once and no user is created.
        submitRegister(register, "Rebin_Aziz", "rebin2025", "");
        assertEquals(View.VISIBLE, register.findViewById(R.id.layoutError).getVisibility());
        assertEquals(AuthActivity.localizeErrorMessage("email is required"), text(register, R.id.txtErrorMessage));
        assertTrue(register.findViewById(R.id.btnRegister).isEnabled());
        assertNull(StubStore.user("Rebin_Aziz"));
    }

    @Test
    public void openedWithoutRulesReadyAsksForTheRemoteRulesOnce() {
        // As MainActivity opens it when no session is saved; the rules come from Remote Config.
        FirebaseRemoteConfig remote = FirebaseRemoteConfig.getInstance();
        // Without the rules_ready extra the activity fetches the rules and shows the rules dialog
        // first.
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, new Intent(app, AuthActivity.class)).setup().get();
        assertTrue(Wait.stepping(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog rules = ShadowDialog.getLatestDialog();
        // The dialog's text equals the Remote Config rules_text value.
        assertEquals(remote.getString("rules_text"), text(rules, R.id.txtRulesText));
        CheckBox box = rules.findViewById(R.id.chkRulesAccept);
        View accept = rules.findViewById(R.id.btnRulesAccept);
        View loginButton = auth.findViewById(R.id.btnOpenLogin);

        // The box can't be ticked before rules_wait seconds pass, and accept wants it ticked.
        long shown = SystemClock.uptimeMillis();
        assertFalse(box.isEnabled());
        assertTrue(Wait.stepping(box::isEnabled));
        // The box became enabled no earlier than rules_wait seconds after the dialog showed, less
        // 100 ms of slack; for example, a rules_wait of 3 needs at least 2900 ms.
        assertTrue(SystemClock.uptimeMillis() - shown >= Integer.parseInt(remote.getString("rules_wait")) * 1000L - 100);
        // Accept is ignored while the box is unticked, so the dialog stays open.
        accept.performClick();
        assertTrue(rules.isShowing());
        box.setChecked(true);
        accept.performClick();
        assertFalse(rules.isShowing());
        assertTrue(Wait.stepping(() -> loginButton.getVisibility() == View.VISIBLE));
        // Acceptance stores rules_version as accepted_version in CalbeTiaRules.
        assertEquals(Integer.parseInt(remote.getString("rules_version")),
                app.getSharedPreferences("CalbeTiaRules", Context.MODE_PRIVATE).getInt("accepted_version", 0));

        // The same version is not asked again.
        AuthActivity again = Robolectric.buildActivity(AuthActivity.class, new Intent(app, AuthActivity.class)).setup().get();
        View againLogin = again.findViewById(R.id.btnOpenLogin);
        assertTrue(Wait.stepping(() -> againLogin.getVisibility() == View.VISIBLE));
        // The latest dialog is still the first rules dialog, so no new one was shown.
        assertEquals(rules, ShadowDialog.getLatestDialog());
    }

    @Test
    public void banExtraShowsTheReasonAndNoButtons() {
        // show_ban passes in a ban from the caller, whose reason is shown as is.
        Intent intent = authIntent().putExtra("show_ban", true).putExtra("ban_reason", "Cheating");
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
        // Idles so the posted notice is showing before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertBanNotice("Cheating");
        assertEquals(View.GONE, auth.findViewById(R.id.btnOpenLogin).getVisibility());
    }

    @Test
    public void otherDeviceExtraExplainsAndStillOffersLogin() {
        Intent intent = authIntent().putExtra("other_device", true);
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // other_device shows this explanation, yet the login button still appears.
        assertEquals("You opened this account from another phone", text(notice, android.R.id.message));
        View loginButton = auth.findViewById(R.id.btnOpenLogin);
        assertTrue(Wait.stepping(() -> loginButton.getVisibility() == View.VISIBLE, 10_000));
    }

    // ------------------------------------------------------------------ helpers

    private Intent authIntent() {
        // rules_ready skips the rules dialog.
        return new Intent(app, AuthActivity.class).putExtra("rules_ready", true);
    }

    /** The sign-in screen as the splash opens it, once its startup check has shown the buttons. */
    private AuthActivity openAuth() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, authIntent()).setup().get();
        View loginButton = auth.findViewById(R.id.btnOpenLogin);
        // The login button becoming visible marks the end of the startup check.
        assertTrue(Wait.stepping(() -> loginButton.getVisibility() == View.VISIBLE, 10_000));
        return auth;
    }

    private Dialog openLogin(AuthActivity auth) {
        auth.findViewById(R.id.btnOpenLogin).performClick();
        // The activity keeps the dialog in its loginDialog field, which the test reads directly.
        assertTrue(auth.loginDialog.isShowing());
        return auth.loginDialog;
    }

    private Dialog openRegister(AuthActivity auth) {
        auth.findViewById(R.id.btnOpenRegister).performClick();
        assertTrue(auth.registerDialog.isShowing());
        return auth.registerDialog;
    }

    private static void submitLogin(Dialog login, String username, String password) {
        ((EditText) login.findViewById(R.id.edtLoginUsername)).setText(username);
        ((EditText) login.findViewById(R.id.edtLoginPassword)).setText(password);
        login.findViewById(R.id.btnLoginSubmit).performClick();
    }

    private static void submitRegister(Dialog register, String username, String password, String email) {
        ((EditText) register.findViewById(R.id.edtUsername)).setText(username);
        ((EditText) register.findViewById(R.id.edtPassword)).setText(password);
        ((EditText) register.findViewById(R.id.edtEmail)).setText(email);
        register.findViewById(R.id.btnRegister).performClick();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private Intent nextScreen() {
        // A one-element array lets the lambda keep the intent it polled, because
        // getNextStartedActivity removes each intent it returns.
        Intent[] next = new Intent[1];
        assertTrue(Wait.stepping(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10_000));
        return next[0];
    }

    private static Map<String, Object> backendSession(String token) {
        for (Map<String, Object> s : StubStore.sessions()) {
            // Calling equals on the token skips sessions that have no token; null is returned when
            // none match.
            if (token.equals(s.get("token"))) return s;
        }
        return null;
    }

    private static void assertBanNotice(String reason) {
        // The notice is the watcher's dialog, with the reason shown in the standard message view.
        Dialog dialog = BanSyncWatcher.instance.dialog;
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(reason, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
