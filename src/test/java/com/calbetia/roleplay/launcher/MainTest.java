/*
 * Checks the main screen in Robolectric against the stub backend. Home appears in the fragment
 * container after launch, and Settings and Inventory return to Home on back. Home shows the
 * signed-in player's level, cash, bank, picture and unread badge. Without a session the activity
 * hands over to the sign-in screen. setUp seeds the session and stats that Home reads, start()
 * builds the activity and waits for a fragment, and idle() advances the main looper so clicks and
 * back presses take effect before the fragment is checked.
 */
package com.calbetia.roleplay.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.fragments.HomeFragment;
import app.fragments.InventoryFragment;
import app.fragments.SettingsFragment;

import backend.StubStore;

import com.calbetia.roleplay.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import testutil.Wait;
import testutil.SignIn;

/** The main screen and Home. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private Application app;

    @BeforeClass
    public static void backend() throws Exception {
        backend.StubBackend.ensureStarted();
    }

    @Before
    public void setUp() {
        StubStore.reset();
        app = RuntimeEnvironment.getApplication();
        signInAli();
        // Paused so that frames run only as the clock is advanced.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Test
    public void homeShowsAfterStartAndBackFromSettingsOrInventoryReturnsHome() {
        MainActivity main = start();
        assertTrue(current(main) instanceof HomeFragment);

        main.findViewById(R.id.btnHomeSettings).performClick();
        // Fragment changes are applied on the looper, so the clock moves a second before the
        // fragment is checked.
        idle(1);
        assertTrue(current(main) instanceof SettingsFragment);
        main.onBackPressed();
        idle(1);
        assertTrue(current(main) instanceof HomeFragment);

        main.findViewById(R.id.btnHomeInventory).performClick();
        idle(1);
        assertTrue(current(main) instanceof InventoryFragment);
        main.onBackPressed();
        idle(1);
        assertTrue(current(main) instanceof HomeFragment);
    }

    @Test
    public void homeShowsLevelMoneyAvatarAndNotificationBadge() {
        MainActivity main = start();
        // Home groups thousands with commas, unlike the profile screen, which shows "$15000".
        assertEquals("LV 7", ((TextView) main.findViewById(R.id.txtHomeLevel)).getText().toString());
        assertEquals("$15,000", ((TextView) main.findViewById(R.id.txtHomeCash)).getText().toString());
        assertEquals("$250,000", ((TextView) main.findViewById(R.id.txtHomeBank)).getText().toString());
        assertNotNull(((ImageView) main.findViewById(R.id.imgHomeProfile)).getDrawable());
        // Three notifications on the backend, none seen yet: the badge shows.
        View badge = main.findViewById(R.id.notifBadge);
        // The badge depends on the backend's answer, so it is waited for rather than read at once.
        assertTrue(Wait.stepping(() -> badge.getVisibility() == View.VISIBLE, 10_000));
    }

    // ------------------------------------------------------------------ branches

    @Test
    public void withoutSessionMainOpensAuthAndCloses() {
        // With the session logged out, setup() already leaves the activity finishing, and the
        // sign-in screen is the next one started.
        new UserSession(app).logoutUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        assertEquals(AuthActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(3);
        // Waits until the container holds a fragment, which idling alone may not ensure.
        assertTrue(Wait.stepping(() -> current(main) != null, 10_000));
        return main;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Fragment current(MainActivity main) {
        // Null until a fragment has been put in fragmentContainer.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** Ali's session, saved as a login leaves it, with his stats. */
    private void signInAli() {
        UserSession user = SignIn.ali("seed-ali-token");
        // setStats(12, 40, 31, 12, 15000, 250000) supplies the cash 15000 and bank 250000 that
        // Home shows as "$15,000" and "$250,000".
        user.setStats(12, 40, 31, 12, 15000, 250000);
        user.setLevel(7);
    }

}
