/*
 * Drives the server list end to end under Robolectric. The first test lets MainActivity load the
 * list from StubBackend until the first entry is marked ready by its ping. It then hosts
 * ServerListFragment, lays it out and reads the first card in the favorites RecyclerView. The
 * second test runs ServerPingTask directly against a loopback UDP socket that answers only the
 * ping. Both read and write the static MainActivity.servers list, so the second test clears it and
 * puts its own entry at index 0.
 */
package com.calbetia.roleplay.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.fragments.FavoritesFragment;
import app.fragments.ServerListFragment;
import app.game.LaunchParcel;
import app.launcher.callbacks.ServerPingTask;

import backend.StubStore;

import com.calbetia.roleplay.R;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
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

/** The server list page: loaded from the backend, each entry pinged, name and players shown. */
@RunWith(RobolectricTestRunner.class)
public class ServerListTest {

    /**
     * Runs once before any test; setUp then resets the StubStore data so every test starts from
     * the same stored data.
     */
    @BeforeClass
    public static void backend() throws Exception {
        backend.StubBackend.ensureStarted();
    }

    @Before
    public void setUp() {
        // Reset comes before sign-in so the session is stored against freshly reset data, and
        // MainActivity loads the list with that token.
        StubStore.reset();
        Application app = RuntimeEnvironment.getApplication();
        SignIn.ali("seed-ali-token");
        // Frames are paused and spaced 16 ms apart, so choreographer callbacks run only as the
        // looper clock advances, as idleFor does here.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Test
    public void serverListLoadsFromBackendPingsEachEntryAndShowsNameAndPlayers() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advancing the main looper three seconds runs the startup work the activity posted with
        // delays before the page is attached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Nothing in the app puts the page on screen; it is shown as the container would hold it.
        ServerListFragment page = new ServerListFragment();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, page).commitNow();
        View root = main.findViewById(android.R.id.content);
        // Measuring and laying out at 1280x720 gives the page's views real sizes; favorites() only
        // returns a child fragment whose view already exists.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        assertTrue(Wait.stepping(() -> favorites(page) != null, 10_000));

        // Both the entry and its ready flag come from the shared static list: the backend load
        // fills it and the ping marks it ready, and the 15 s allowance covers both steps.
        assertTrue(Wait.stepping(() -> !MainActivity.servers.isEmpty() && MainActivity.servers.get(0).ready, 15_000));
        LaunchParcel server = MainActivity.servers.get(0);
        assertEquals("Driver kurdi | Role Play", server.hostname);
        assertEquals(37, server.players);
        assertEquals(500, server.maxPlayers);

        RecyclerView list = favorites(page).requireView().findViewById(R.id.server_recycler);
        // Measure and layout are repeated inside the condition because RecyclerView creates rows
        // only during layout. A single pass taken before the adapter is filled would leave zero
        // children forever.
        assertTrue(Wait.stepping(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1280, 720);
            return list.getChildCount() == 1;
        }, 10_000));
        View item = list.getChildAt(0);
        assertEquals("Driver kurdi | Role Play", ((TextView) item.findViewById(R.id.textView6)).getText().toString());
        // The card shows players and maximum as "players/max": 37 of 500 reads "37/500".
        assertEquals("37/500", ((TextView) item.findViewById(R.id.online_text)).getText().toString());
    }

    @Test
    public void aServerThatAnswersThePingButNotTheInfoKeepsItsListedEntry() throws Exception {
        // Port 0 lets the system pick a free loopback port, and the entry below points at it.
        // Closing the socket at the end of the try makes receive throw, and the empty catch then
        // ends the thread.
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            Thread port = new Thread(() -> {
                // One buffer is reused for every datagram; echoing p sends back exactly the
                // received length, because receive sets the packet length.
                byte[] buf = new byte[2048];
                try {
                    while (true) {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        server.receive(p);
                        // The ping is echoed; the info reply is lost on the way.
                        if (buf[10] == 'p') server.send(p);
                    }
                } catch (Exception closed) {
                }
            });
            port.start();
            // The list is process-wide static state, so it is cleared first to make index 0 this
            // entry and not one left by another test.
            MainActivity.servers.clear();
            MainActivity.servers.add(new LaunchParcel(0, 0, "Driver kurdi | Role Play",
                    InetAddress.getLoopbackAddress().getHostAddress(), server.getLocalPort(), 12, 500, 0, 0, "ku"));

            // doInBackground is called on the test thread with index 0, so the ping finishes
            // before the assertions run. The activity is only built, not set up.
            new ServerPingTask(Robolectric.buildActivity(MainActivity.class).get()).doInBackground(new Integer[] {0});

            LaunchParcel entry = MainActivity.servers.get(0);
            assertEquals("Driver kurdi | Role Play", entry.hostname);
            assertEquals(12, entry.players);
            // The echoed ping alone does not make the entry ready. The hostname and the 12 players
            // given at construction stay as they were.
            assertFalse(entry.ready);
        }
    }

    /**
     * Returns the first FavoritesFragment among the page's child fragments that has a view. It
     * returns null while none has been created or inflated, which is why the load test polls it.
     */
    private static FavoritesFragment favorites(ServerListFragment page) {
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (f instanceof FavoritesFragment && f.getView() != null) return (FavoritesFragment) f;
        }
        return null;
    }

}
