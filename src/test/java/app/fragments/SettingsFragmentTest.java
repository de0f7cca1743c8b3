/*
 * Robolectric tests of SettingsFragment, reached the way a user reaches it: through MainActivity's
 * home screen. Each test starts signed in as Ali_Karwan with the saved password secret123, and
 * with a settings.ini whose client name is Old_Name and whose FPS limit is 60. The tests read back
 * the three places the fragment writes: the backend records in StubStore, the device session in
 * UserSession, and the ini file plus the configlauncher preferences. Local validation failures
 * must show their status text without any request being made. Server refusals must re-enable the
 * button and keep the old values. Link rows are checked against the backend's social map, against
 * remote config when that map is absent, and for the multi-link picker and dimmed rows.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import backend.StubBackend;
import backend.StubStore;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.launcher.MainActivity;
import com.calbetia.roleplay.launcher.ProfilePhotoActivity;
import com.calbetia.roleplay.launcher.UserSession;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ini4j.Wini;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import testutil.Wait;
import testutil.SignIn;

/** Settings, opened from the home screen's button in MainActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * signIn fills app and ini before each test, and openSettings fills activity and settings.
     */
    private Application app;
    private File ini;
    private MainActivity activity;
    private SettingsFragment settings;

    @BeforeClass
    public static void backend() throws Exception {
        // Started once for the whole class rather than once per test.
        StubBackend.ensureStarted();
    }

    @Before
    public void signIn() throws Exception {
        // The store is reset first, so a username or password changed by an earlier test is back
        // to its starting value.
        StubStore.reset();
        app = RuntimeEnvironment.getApplication();
        // Signs in with token test-ali. Saving the credentials makes secret123 the stored
        // password, which the password tests compare against.
        UserSession user = SignIn.ali("test-ali");
        user.saveLoginCredentials("Ali_Karwan", "secret123");
        // The ini sits under SettingsFragment.calbetiaDir, where the fragment writes. Its known
        // starting content shows whether the client name and gui values were rewritten.
        ini = new File(SettingsFragment.calbetiaDir, "SAMP/settings.ini");
        ini.getParentFile().mkdirs();
        Files.write(ini.toPath(), "[client]\nname = Old_Name\n\n[gui]\nFPSLimit = 60\n".getBytes());
    }

    private void openSettings() throws Exception {
        // The home screen's lobby character redraws every frame: frames only run as the clock moves.
        ShadowChoreographer.setPaused(true);
        // The activity is built only after the session and ini are in place, so it starts from
        // that state.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home comes after MainActivity's 2.5 s grace timer; Settings opens from its button.
        assertTrue(Wait.stepping(() -> current() != null && current().getView() != null));
        // Settings is opened through the home button, as a user would open it.
        current().getView().findViewById(R.id.btnHomeSettings).performClick();
        // The test waits for the resumed state so the fragment's fields are bound before the tests
        // use them.
        assertTrue(Wait.stepping(() -> current() instanceof SettingsFragment && current().isResumed()));
        settings = (SettingsFragment) current();
        // Draining every intent the home screen started means each later getNextStartedActivity
        // returns only what a Settings button started.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what the home screen started
        }
    }

    private Fragment current() {
        // The fragment currently shown in the main container, or null before any fragment has been
        // added.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }


    private String status() {
        // The current text of the settings status line, where both local and server errors appear.
        return settings.statusText.getText().toString();
    }

    // ---------------------------------------------------------------- username

    @Test
    public void validUsernameIsSavedInSessionAndSettingsIni() throws Exception {
        openSettings();
        // Surrounding spaces are trimmed, so "  Ali_Kurdi " is saved as Ali_Kurdi.
        settings.usernameInput.setText("  Ali_Kurdi ");
        settings.saveUsernameButton.performClick();

        // The session changes only after the server answers, hence the wait. Afterwards the
        // backend record, the ini client name and the saved login name must all agree.
        assertTrue(Wait.stepping(() -> "Ali_Kurdi".equals(new UserSession(app).getUsername())));
        assertEquals("Ali_Kurdi", StubStore.user("Ali_Kurdi").get("username"));
        assertEquals("Ali_Kurdi", new Wini(ini).get("client", "name"));
        assertEquals("Ali_Kurdi", new UserSession(app).getSavedUsername());
        // The save button is enabled again once the request has finished.
        assertTrue(settings.saveUsernameButton.isEnabled());
    }

    @Test
    public void usernameWithoutUnderscoreIsRefusedBeforeAnyRequest() throws Exception {
        openSettings();
        // A name with no underscore breaks the name_name rule and is refused on the device.
        settings.usernameInput.setText("AliKurdi");
        settings.saveUsernameButton.performClick();

        // The refusal is synchronous: the status is set right after the click, with no wait.
        assertEquals("ناو دەبێت وەک name_name بێت", status());
        // The button never disabled, the backend has no user of that name, and the session keeps
        // the old name.
        assertTrue(settings.saveUsernameButton.isEnabled());
        assertNull(StubStore.user("AliKurdi"));
        assertEquals("Ali_Karwan", new UserSession(app).getUsername());
    }

    @Test
    public void usernameTakenOnTheServerShowsItsErrorAndKeepsTheOldName() throws Exception {
        openSettings();
        // Sara_Ahmed already exists in the backend data, so the server refuses the rename.
        settings.usernameInput.setText("Sara_Ahmed");
        settings.saveUsernameButton.performClick();
        // The button disables as soon as the request goes out, before any answer arrives.
        assertFalse(settings.saveUsernameButton.isEnabled());

        assertTrue(Wait.stepping(() -> settings.saveUsernameButton.isEnabled()));
        // The server's own error text is shown unchanged. Neither the session nor the ini takes
        // the new name.
        assertEquals("Username already taken", status());
        assertEquals("Ali_Karwan", new UserSession(app).getUsername());
        assertEquals("Ali_Karwan", new Wini(ini).get("client", "name"));
    }

    @Test
    public void nicknameFollowsTheSessionAndTypingWritesTheIni() throws Exception {
        openSettings();
        // When Settings opens, the nickname field shows the session's username and the ini's
        // client name is rewritten from Old_Name to match it.
        assertEquals("Ali_Karwan", settings.nicknameInput.getText().toString());
        assertEquals("Ali_Karwan", new Wini(ini).get("client", "name"));

        settings.nicknameInput.setText(" Ali_Game ");
        // Typing alone rewrites the ini at once, with no save button and no wait, and the text is
        // trimmed: " Ali_Game " becomes Ali_Game.
        assertEquals("Ali_Game", new Wini(ini).get("client", "name"));
    }

    @Test
    public void guestSessionKeepsTheNicknameCachedInTheIni() throws Exception {
        // For a Guest session the nickname comes from the ini's cached Old_Name, and the ini is
        // not overwritten with Guest.
        new UserSession(app).createSession("Guest", "", "None", "None", "test-ali", true);
        openSettings();

        assertEquals("Old_Name", settings.nicknameInput.getText().toString());
        assertEquals("Old_Name", new Wini(ini).get("client", "name"));
    }

    @Test
    public void avatarButtonOpensThePhotoScreenAndBackReturnsHome() throws Exception {
        openSettings();
        settings.changeAvatarButton.performClick();
        // The avatar button starts ProfilePhotoActivity with the from_settings extra set to true.
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfilePhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertTrue(photo.getBooleanExtra("from_settings", false));

        // Settings' own back button returns to HomeFragment.
        settings.getView().findViewById(R.id.btnSettingsBack).performClick();
        assertTrue(Wait.stepping(() -> current() instanceof HomeFragment));
    }

    // ---------------------------------------------------------------- password

    @Test
    public void rightPasswordChangeIsSavedOnServerAndDevice() throws Exception {
        openSettings();
        // The current password matches the saved secret123, and the two new entries agree.
        settings.currentPasswordInput.setText("secret123");
        settings.newPasswordInput.setText("kurdistan1");
        settings.confirmPasswordInput.setText("kurdistan1");
        settings.savePasswordButton.performClick();

        // Waits until the backend holds the new password and the button is enabled again. After
        // that, the device copy matches and the new-password field has been cleared.
        assertTrue(Wait.stepping(() -> "kurdistan1".equals(StubStore.user("Ali_Karwan").get("password"))
                && settings.savePasswordButton.isEnabled()));
        assertEquals("kurdistan1", new UserSession(app).getSavedPassword());
        assertEquals("", settings.newPasswordInput.getText().toString());
    }

    @Test
    public void shortOrMismatchedNewPasswordIsRefused() throws Exception {
        openSettings();
        settings.currentPasswordInput.setText("secret123");
        // A five-character password is refused right after the click with the length error.
        settings.newPasswordInput.setText("abc12");
        settings.confirmPasswordInput.setText("abc12");
        settings.savePasswordButton.performClick();
        assertEquals("وشەی نهێنی نوێ دەبێت ٦ پیت یان زیاتر بێت", status());

        settings.newPasswordInput.setText("kurdistan1");
        // This password is long enough but its confirmation differs in the last character, so the
        // mismatch text replaces the length text.
        settings.confirmPasswordInput.setText("kurdistan2");
        settings.savePasswordButton.performClick();
        assertEquals("وشە نهێنییەکان یەک ناگرنەوە", status());

        // Neither attempt disabled the button or reached the backend, where the password is still
        // secret123.
        assertTrue(settings.savePasswordButton.isEnabled());
        assertEquals("secret123", StubStore.user("Ali_Karwan").get("password"));
    }

    @Test
    public void wrongCurrentPasswordShowsTheServerError() throws Exception {
        openSettings();
        // The current password is checked by the backend, so not-mine fails only after a round
        // trip.
        settings.currentPasswordInput.setText("not-mine");
        settings.newPasswordInput.setText("kurdistan1");
        settings.confirmPasswordInput.setText("kurdistan1");
        settings.savePasswordButton.performClick();

        assertTrue(Wait.stepping(() -> settings.savePasswordButton.isEnabled()));
        // The server's error text is shown, and the password saved on the device stays secret123.
        assertEquals("Current password is incorrect", status());
        assertEquals("secret123", new UserSession(app).getSavedPassword());
    }

    // ---------------------------------------------------------------- game options

    @Test
    public void switchesAndBarsWriteTheGameSettings() throws Exception {
        openSettings();
        // Each switch starts unchecked, so one click turns each option on.
        settings.keyboardSwitch.performClick();
        settings.voiceSwitch.performClick();
        settings.fpsSwitch.performClick();
        // Progress 3 maps to 12 chat messages and 120 FPS. The test below pins progress 2 as 10
        // messages and 90 FPS.
        settings.messagesSeekBar.setProgress(3);
        settings.fpsSeekBar.setProgress(3);

        // configlauncher holds the launcher's copy of every option. The two numbers are also
        // written to the ini's gui section and shown beside their bars.
        SharedPreferences prefs = app.getSharedPreferences("configlauncher", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("ANDROID_KEYBOARD", false));
        assertTrue(prefs.getBoolean("VOICE", false));
        assertTrue(prefs.getBoolean("FPS_DISPLAY", false));
        assertEquals(12, prefs.getInt("MESSAGE_COUNT", 0));
        assertEquals(120, prefs.getInt("FPS_LIMIT", 0));
        Wini written = new Wini(ini);
        assertEquals("12", written.get("gui", "ChatMaxMessages"));
        // 120 has replaced the FPSLimit of 60 that the setup wrote.
        assertEquals("120", written.get("gui", "FPSLimit"));
        assertEquals("12", settings.messagesCountText.getText().toString());
        assertEquals("120", settings.fpsCountText.getText().toString());

        // A second click turns the keyboard option off again, so the preference follows the switch
        // in both directions.
        settings.keyboardSwitch.performClick();
        assertFalse(prefs.getBoolean("ANDROID_KEYBOARD", true));
    }

    @Test
    public void storedGameSettingsAreShownWhenSettingsOpen() throws Exception {
        // commit writes synchronously, so the values are stored before the activity reads them.
        app.getSharedPreferences("configlauncher", Context.MODE_PRIVATE).edit()
                .putBoolean("VOICE", true).putInt("MESSAGE_COUNT", 10).putInt("FPS_LIMIT", 90).commit();
        openSettings();

        // Keys that were never written read as off, so the keyboard and FPS display switches stay
        // unchecked.
        assertFalse(settings.keyboardSwitch.isChecked());
        assertTrue(settings.voiceSwitch.isChecked());
        assertFalse(settings.fpsSwitch.isChecked());
        // 10 messages and 90 FPS both land on progress 2, the reverse of the mapping checked in
        // the previous test.
        assertEquals(2, settings.messagesSeekBar.getProgress());
        assertEquals("10", settings.messagesCountText.getText().toString());
        assertEquals(2, settings.fpsSeekBar.getProgress());
        assertEquals("90", settings.fpsCountText.getText().toString());
    }

    // ---------------------------------------------------------------- links

    @Test
    public void linkRowOpensTheConfiguredLink() throws Exception {
        openSettings();
        // The link rows fill in after the links load, so the test waits for the discord row's
        // label first.
        assertTrue(Wait.stepping(() -> "Discord".contentEquals(settings.discordUrlText.getText())));

        settings.discordButton.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // A row with a single link opens it directly with ACTION_VIEW.
        assertEquals("https://discord.example/invite/roleplay", opened.getDataString());

        settings.websiteButton.performClick();
        assertEquals("https://roleplay.example/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutTheBackendsLinksRemoteConfigsAreOpened() throws Exception {
        // Removing the social entry leaves the backend with no links, so the fragment falls back
        // to remote config.
        StubStore.get().remove("social");
        openSettings();
        // In the fallback, the discord row shows the host discord.example rather than the label
        // seen when the backend supplies links.
        assertTrue(Wait.stepping(() -> "discord.example".contentEquals(settings.discordUrlText.getText())));

        FirebaseRemoteConfig remote = FirebaseRemoteConfig.getInstance();
        settings.discordButton.performClick();
        // Each button opens exactly the remote config string for its key.
        assertEquals(remote.getString("discord_links"), shadowOf(activity).getNextStartedActivity().getDataString());
        settings.youtubeButton.performClick();
        assertEquals(remote.getString("youtube_links"), shadowOf(activity).getNextStartedActivity().getDataString());
        settings.websiteButton.performClick();
        assertEquals(remote.getString("website_links"), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void severalLinksOfferAPickerAndMissingOnesAreDimmed() throws Exception {
        Map<String, Object> first = new LinkedHashMap<>();
        first.put("url", "https://youtube.example/@roleplay");
        first.put("title", "Main channel");
        Map<String, Object> second = new LinkedHashMap<>();
        second.put("url", "https://youtube.example/@roleplay-clips");
        second.put("title", "Clips");
        // Two youtube entries, each a map of url and title, set up the picker case. An empty
        // website string sets up the dimmed case.
        StubStore.map("social").put("youtube", Arrays.asList(first, second));
        StubStore.map("social").put("website", "");
        openSettings();
        // Waits for the rows to settle: the row with links at full opacity, the row without a link
        // below 1.
        assertTrue(Wait.stepping(() -> settings.youtubeButton.getAlpha() == 1f && settings.websiteButton.getAlpha() < 1f));

        // A row with several links shows their count, 2, in place of a single URL.
        assertEquals("2 بەستەر", settings.youtubeUrlText.getText().toString());
        settings.youtubeButton.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing item 1 opens the second entry's URL, so picker items keep the order the entries
        // were stored in.
        shadowOf(picker).clickOnItem(1);
        assertEquals("https://youtube.example/@roleplay-clips", shadowOf(activity).getNextStartedActivity().getDataString());

        assertEquals("دانەنراوە", settings.websiteUrlText.getText().toString());
        // The dimmed row still takes clicks: it starts no activity and shows a toast instead.
        settings.websiteButton.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("ماڵپەڕ: دانەنراوە", ShadowToast.getTextOfLatestToast());
    }
}
