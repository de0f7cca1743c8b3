/*
 * Drives the push messaging service directly through onStartCommand, with intents shaped like
 * those the messaging client delivers. It checks the notifications the service posts: title and
 * text from the notification payload or from plain data keys, the news channel, auto-cancel, and a
 * tap that opens the inbox. A new-token intent must send the token to the backend for the
 * signed-in user. setUp resets the stub backend and creates the service once per test, and
 * uploaded() looks up the backend's push-token records.
 */
package com.calbetia.roleplay.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import backend.StubBackend;
import backend.StubStore;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Wait;

/** CalbeTiaFirebaseMessagingService: push messages become notifications that open the inbox. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private Application app;
    private NotificationManager manager;
    /**
     * Built by Robolectric, so onCreate has run before any message arrives.
     */
    private CalbeTiaFirebaseMessagingService service;

    @BeforeClass
    public static void backend() throws Exception {
        StubBackend.ensureStarted();
    }

    @Before
    public void setUp() {
        StubStore.reset();
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        service = Robolectric.setupService(CalbeTiaFirebaseMessagingService.class);
    }


    /** A message as FCM hands it to the service. */
    private void deliver(Intent message) {
        // Adds the receive action and a sender id, as an incoming message carries them.
        service.onStartCommand(message.setAction("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "1234"), 0, 1);
    }

    @Test
    public void pushShowsANotificationThatOpensTheList() throws Exception {
        deliver(new Intent().putExtra("gcm.n.title", "Weekend event").putExtra("gcm.n.body", "Double pay-day")
                .putExtra("notification_id", "7"));

        // notification_id "7" is posted under the id 42007.
        Notification shown = shadowOf(manager).getNotification(42007);
        assertNotNull(shown);
        assertEquals("calbetia_news", shown.getChannelId());
        // The channel must exist on the manager, not only be named on the notification.
        assertNotNull(manager.getNotificationChannel("calbetia_news"));
        assertEquals("Weekend event", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Double pay-day", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // With auto-cancel set, the notification is dismissed when tapped.
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // Sending the content intent starts the inbox, which then loads the backend's three
        // notifications.
        shown.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationsActivity.class.getName(), opened.getComponent().getClassName());
        NotificationsActivity inbox = Robolectric.buildActivity(NotificationsActivity.class, opened).setup().get();
        assertTrue(Wait.stepping(() -> inbox.notifications.size() == 3));
    }

    @Test
    public void dataOnlyMessagesUseTheirDataAndFallBackToTheAppTitle() {
        deliver(new Intent().putExtra("title", "Server restart").putExtra("body", "In five minutes"));
        // With no notification_id, the notification is posted under 42000.
        Notification fromData = shadowOf(manager).getNotification(42000);
        assertEquals("Server restart", fromData.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("In five minutes", fromData.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // No title or body here, so the title falls back to the app's title, and id "1003" is
        // posted as 42003.
        deliver(new Intent().putExtra("notification_id", "1003"));
        assertEquals("Driver kurdi",
                shadowOf(manager).getNotification(42003).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void newTokenIsSentToTheBackendForTheSignedInUser() throws Exception {
        // Adds the backend session for token "test-ali" by hand, with user id 1 and not revoked,
        // to match the local session below.
        Map<String, Object> session = new LinkedHashMap<>();
        session.put("token", "test-ali");
        session.put("userId", 1);
        session.put("device", "");
        session.put("revoked", false);
        StubStore.sessions().add(session);
        new UserSession(app).createSession("Ali_Karwan", "ali@example.com", "None", "None", "test-ali", true);

        // The token arrives as a NEW_TOKEN intent with its own start id.
        service.onStartCommand(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-1"), 0, 2);

        assertTrue(Wait.stepping(() -> uploaded("fcm-token-1") != null));
        // The uploaded record names the user of the local session.
        assertEquals("Ali_Karwan", uploaded("fcm-token-1").get("username"));
    }

    private static Map<String, Object> uploaded(String token) {
        // Read under the lock of StubStore.get(), since the stub backend writes the upload while
        // the test polls.
        synchronized (StubStore.get()) {
            for (Map<String, Object> t : StubStore.pushTokens()) {
                if (token.equals(t.get("token"))) return t;
            }
            return null;
        }
    }
}
