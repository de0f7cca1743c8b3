/*
 * Robolectric tests that sign a user in, build MainActivity, wait for the home screen and tap its
 * inventory button. They then check how InventoryFragment fills its skins, weapons and cars lists
 * from the backend data in StubStore. The backend starts once per class and its store is reset
 * before each test, and openInventory decides whether the token is known to the server.
 * Wait.stepping drives the asynchronous steps, and assertTrue around it fails a test whose
 * condition never comes true.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import backend.StubBackend;
import backend.StubStore;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.launcher.MainActivity;
import com.calbetia.roleplay.launcher.UserSession;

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

import testutil.Dispatchers;
import testutil.Wait;

/** The inventory, opened from the home screen's button in MainActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InventoryFragmentTest {

    /**
     * Both fields are set by openInventory. A test that reopens the inventory must reassign
     * inventory, because a new fragment instance is then shown.
     */
    private MainActivity activity;
    private InventoryFragment inventory;

    @BeforeClass
    public static void backend() throws Exception {
        // Started once for the whole class rather than once per test.
        StubBackend.ensureStarted();
    }

    @Before
    public void reset() {
        // The store is reset before every test, so sessions added by one test do not carry into
        // the next.
        StubStore.reset();
    }

    private void openInventory(String username, int userId, String token) throws Exception {
        // A positive userId registers the token as a live session for that user. userId 0 skips
        // this, the backend does not know the token, and the inventory request is refused.
        if (userId > 0) {
            Map<String, Object> session = new LinkedHashMap<>();
            session.put("token", token);
            session.put("userId", userId);
            session.put("device", "");
            session.put("revoked", false);
            StubStore.sessions().add(session);
        }
        // The device session holds the same token the backend was given. The last argument is the
        // same true flag used when the settings tests create a session.
        new UserSession(RuntimeEnvironment.getApplication())
                .createSession(username, "", "None", "None", token, true);
        // The home screen's lobby character redraws every frame: frames only run as the clock moves.
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the container holds a fragment with a view, which is the home screen once
        // MainActivity's start-up delay has passed.
        assertTrue(Wait.stepping(() -> current() != null && current().getView() != null));
        current().getView().findViewById(R.id.btnHomeInventory).performClick();
        // Checking isResumed as well as the type ensures the fragment's view and lists exist
        // before the tests read them.
        assertTrue(Wait.stepping(() -> current() instanceof InventoryFragment && current().isResumed()));
        inventory = (InventoryFragment) current();
    }

    private Fragment current() {
        // The fragment currently shown in the main container, or null before any fragment has been
        // added.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }


    /**
     * Reads the text of the view with the given id inside the row at index. It works only on
     * inflated item rows, since placeholder rows are bare TextViews without that id.
     */
    private static String row(LinearLayout list, int index, int id) {
        return ((TextView) list.getChildAt(index).findViewById(id)).getText().toString();
    }

    @Test
    public void inventoryListsSkinsWeaponsAndCars() throws Exception {
        openInventory("Ali_Karwan", 1, "test-ali");
        // The cars list serves as the wait signal. Once it has a child, the test reads all three
        // groups.
        assertTrue(Wait.stepping(() -> inventory.carsList.getChildCount() > 0));

        // The status line carries the counts 3, 2 and 2, which match the row counts asserted below
        // for skins, weapons and cars.
        assertEquals("3 پێست · 2 چەک · 2 ئۆتۆمبێل", inventory.statusText.getText().toString());
        assertEquals(3, inventory.skinsList.getChildCount());
        assertEquals("Street Jacket", row(inventory.skinsList, 0, R.id.txtInventoryTitle));
        assertEquals("Equipped · Ped skin #23", row(inventory.skinsList, 0, R.id.txtInventoryDetail));
        assertEquals("Accessory", row(inventory.skinsList, 1, R.id.txtInventoryDetail));
        assertEquals("Passport skin", row(inventory.skinsList, 2, R.id.txtInventoryDetail));
        assertEquals(2, inventory.weaponsList.getChildCount());
        assertEquals("Desert Eagle", row(inventory.weaponsList, 0, R.id.txtInventoryTitle));
        assertEquals("باکپاک · فیشەک 1", row(inventory.weaponsList, 1, R.id.txtInventoryDetail));
        assertEquals(2, inventory.carsList.getChildCount());
        assertEquals("Sultan", row(inventory.carsList, 0, R.id.txtInventoryTitle));
        assertEquals("مۆدێل 560 · پلاک KRD-101 · قفڵکراو", row(inventory.carsList, 0, R.id.txtInventoryDetail));
        // A car row with a picture shows its thumbnail view rather than hiding it.
        assertEquals(View.VISIBLE, inventory.carsList.getChildAt(0).findViewById(R.id.imgInventoryThumb).getVisibility());
    }

    @Test
    public void emptyGroupsGetAPlaceholderRow() throws Exception {
        // This user's data gives one skin row and empty weapon and car groups.
        openInventory("Sara_Ahmed", 2, "test-sara");
        assertTrue(Wait.stepping(() -> inventory.carsList.getChildCount() > 0));

        // Each list holds exactly one child. For weapons and cars that child is a bare TextView
        // with the placeholder text, which is why those rows are cast straight to TextView.
        assertEquals(1, inventory.skinsList.getChildCount());
        assertEquals("هیچ چەکێکت نییە", ((TextView) inventory.weaponsList.getChildAt(0)).getText().toString());
        assertEquals("هیچ ئۆتۆمبێلێکت نییە", ((TextView) inventory.carsList.getChildAt(0)).getText().toString());
    }

    @Test
    public void backButtonReturnsHome() throws Exception {
        openInventory("Ali_Karwan", 1, "test-ali");
        // The inventory's back button returns to HomeFragment.
        inventory.getView().findViewById(R.id.btnInventoryBack).performClick();
        assertTrue(Wait.stepping(() -> current() instanceof HomeFragment));
    }

    @Test
    public void backHomeAndIntoTheInventoryAgainStartsNoNewRequestThreads() throws Exception {
        openInventory("Ali_Karwan", 1, "test-ali");
        inventory.getView().findViewById(R.id.btnInventoryBack).performClick();
        assertTrue(Wait.stepping(() -> current() instanceof HomeFragment && current().isResumed()));
        // Counts the Volley dispatcher threads after one full visit. Opening the inventory a
        // second time must leave this number unchanged.
        long threads = Dispatchers.volley();
        current().getView().findViewById(R.id.btnHomeInventory).performClick();
        assertTrue(Wait.stepping(() -> current() instanceof InventoryFragment && current().isResumed()));
        // A new InventoryFragment is shown on reopening, so the field is reassigned before its
        // back button is clicked.
        inventory = (InventoryFragment) current();
        inventory.getView().findViewById(R.id.btnInventoryBack).performClick();
        assertTrue(Wait.stepping(() -> current() instanceof HomeFragment && current().isResumed()));
        // An equal count shows that the second visit started no further request threads.
        assertEquals(threads, Dispatchers.volley());
    }

    @Test
    public void rejectedSessionShowsTheNetworkError() throws Exception {
        // userId 0 leaves the token unregistered, so the backend refuses the request.
        openInventory("Ali_Karwan", 0, "token-the-server-does-not-know");

        // The status line ends up showing the network error text.
        assertTrue(Wait.stepping(() -> "هەڵەی تۆڕ".contentEquals(inventory.statusText.getText())));
        // No rows are added when the request is refused.
        assertEquals(0, inventory.skinsList.getChildCount());
    }
}
