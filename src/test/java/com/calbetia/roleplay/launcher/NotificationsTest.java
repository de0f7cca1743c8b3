/*
 * Checks the notifications inbox against the stub backend, which starts with three notifications.
 * Home shows an unread badge, the inbox lists the three newest first and stores 3 as the last-seen
 * id, and Home hides the badge once it is resumed. With the backend list empty, the inbox shows
 * its empty view and leaves the stored last-seen id as it was. lastSeen() reads that id from the
 * "calbetia_notif_inbox" preferences.
 */
package com.calbetia.roleplay.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.fragments.HomeFragment;

import backend.StubBackend;
import backend.StubStore;

import com.calbetia.roleplay.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import testutil.Wait;
import testutil.SignIn;

/** NotificationsActivity: the backend's notifications, and the home screen's unread badge. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @BeforeClass
    public static void backend() throws Exception {
        StubBackend.ensureStarted();
    }

    @Before
    public void signIn() {
        // Each test starts from the backend's reset data; the second test then empties its
        // notifications list.
        StubStore.reset();
        SignIn.ali("test-ali");
    }


    /**
     * Returns 0 when no id is stored yet.
     */
    private static int lastSeen() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("calbetia_notif_inbox", Context.MODE_PRIVATE).getInt("last_seen_id", 0);
    }

    @Test
    public void notificationsAreListedAndTheHomeBadgeClears() throws Exception {
        // The home screen's lobby character redraws every frame: frames only run as the clock moves.
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The one-argument stepping uses Wait's default time limit.
        assertTrue(Wait.stepping(() -> main.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) != null));
        HomeFragment home = (HomeFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(Wait.stepping(() -> home.notifBadge.getVisibility() == View.VISIBLE));
        // Drains what Home started on its own, so the next started activity is the one from the
        // notifications button.
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
            // drop what the home screen started
        }

        home.getView().findViewById(R.id.btnNotifications).performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(NotificationsActivity.class.getName(), open.getComponent().getClassName());
        // main is paused as if the inbox covered it and resumed after back, so the badge is
        // checked across a return to Home.
        main.pause();
        NotificationsActivity inbox = Robolectric.buildActivity(NotificationsActivity.class, open).setup().get();
        RecyclerView list = inbox.findViewById(R.id.rvNotifications);
        // The list fills after the backend answers, so this waits until all three rows are laid
        // out.
        assertTrue(Wait.stepping(() -> list.getChildCount() == 3));

        // Row 0 holds the newest notification.
        View newest = list.getChildAt(0);
        assertEquals("Weekend event", ((TextView) newest.findViewById(R.id.txtNotifTitle)).getText().toString());
        assertEquals("Double pay-day this weekend.", ((TextView) newest.findViewById(R.id.txtNotifBody)).getText().toString());
        assertEquals(View.GONE, inbox.emptyView.getVisibility());
        // Showing the three notifications stores 3 as the last-seen id.
        assertEquals(3, lastSeen());

        inbox.findViewById(R.id.btnNotifBack).performClick();
        assertTrue(inbox.isFinishing());
        main.resume();
        // After the resume the badge must go away, since nothing is left unread.
        assertTrue(Wait.stepping(() -> home.notifBadge.getVisibility() == View.GONE));
    }

    @Test
    public void emptyInboxShowsTheEmptyTextAndKeepsTheLastSeenId() throws Exception {
        // Clears the backend's notifications list in place, so the inbox receives nothing.
        StubStore.list("notifications").clear();
        // A stored id of 5 must survive an empty list rather than being lowered.
        RuntimeEnvironment.getApplication().getSharedPreferences("calbetia_notif_inbox", Context.MODE_PRIVATE)
                .edit().putInt("last_seen_id", 5).commit();
        NotificationsActivity inbox = Robolectric.buildActivity(NotificationsActivity.class).setup().get();

        assertTrue(Wait.stepping(() -> inbox.emptyView.getVisibility() == View.VISIBLE));
        assertEquals(0, inbox.adapter.getItemCount());
        assertEquals(5, lastSeen());
    }
}
