package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import backend.StubBackend;
import backend.StubStore;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.launcher.MainActivity;
import com.calbetia.roleplay.launcher.UserSession;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import testutil.Wait;

/** The profile panel of Settings: username and password changes against the backend. */
@RunWith(RobolectricTestRunner.class)
public class SettingsProfileTest {

    private MainActivity activity;
    private SettingsFragment settings;

    @BeforeClass
    public static void backend() throws Exception {
        StubBackend.ensureStarted();
    }

    @Before
    public void openSettings() throws Exception {
        StubStore.reset();
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> session = new LinkedHashMap<>();
        session.put("token", "test-ali");
        session.put("userId", 1);
        session.put("device", "");
        session.put("revoked", false);
        StubStore.sessions().add(session);
        new UserSession(app).createSession("Ali_Karwan", "ali@example.com", "None", "None", "test-ali", true);
        File ini = new File(SettingsFragment.calbetiaDir, "SAMP/settings.ini");
        ini.getParentFile().mkdirs();
        Files.write(ini.toPath(), "[client]\nname = Ali_Karwan\n".getBytes());

        // The home screen's lobby character redraws every frame: frames stay paused, as in Wait.
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // The home screen comes after MainActivity's 2.5 s grace timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        System.out.println("DBG fragment=" + current() + " finishing=" + activity.isFinishing() + " frags=" + activity.getSupportFragmentManager().getFragments());
        assertTrue(Wait.until(() -> current() != null && current().getView() != null
                && current().getView().findViewById(R.id.btnHomeSettings) != null, 10_000));
        android.view.View b = current().getView().findViewById(R.id.btnHomeSettings);
        System.out.println("DBG btn=" + b + " clickable=" + b.isClickable() + " hasL=" + b.hasOnClickListeners());
        b.performClick();
        Wait.until(() -> false, 2000);
        System.out.println("DBG2 frags=" + activity.getSupportFragmentManager().getFragments() + " cur=" + current() + (current()==null?"":" state resumed=" + current().isResumed() + " added=" + current().isAdded()));
        assertTrue(Wait.until(() -> current() instanceof SettingsFragment && current().isResumed(), 10_000));
        settings = (SettingsFragment) current();
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void validUsernameIsSavedInSessionAndSettingsIni() throws Exception {
        settings.usernameInput.setText("  Ali_Kurdi ");
        settings.saveUsernameButton.performClick();

        assertTrue(Wait.until(() -> "Ali_Kurdi".equals(new UserSession(activity).getUsername()), 10_000));
        assertEquals("Ali_Kurdi", StubStore.user("Ali_Kurdi").get("username"));
        String ini = new String(Files.readAllBytes(new File(SettingsFragment.calbetiaDir, "SAMP/settings.ini").toPath()));
        assertTrue(ini, ini.contains("Ali_Kurdi"));
        assertTrue(settings.saveUsernameButton.isEnabled());
    }
}
