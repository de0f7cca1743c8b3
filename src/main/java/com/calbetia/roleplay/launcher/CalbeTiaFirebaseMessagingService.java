/*
 * Turns each incoming push message into a local notification. Title and body come from the
 * notification payload; data fields fill any gaps, then fixed fallbacks. A data field,
 * notification_id, sets both the PendingIntent request code and the posted notification id. The
 * channel is ensured first, one custom layout serves as the collapsed, expanded and heads-up view,
 * and tapping opens NotificationsActivity with from_push set. New tokens go straight to
 * NotificationHelper.
 */
package com.calbetia.roleplay.launcher;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.BigTextStyle;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.game.NotificationHelper;

import java.util.Map;

/**
 * Push messaging service: shows incoming messages as custom notifications
 * that open NotificationsActivity, and forwards new tokens.
 */
public class CalbeTiaFirebaseMessagingService extends FirebaseMessagingService {
    /** Hands a new messaging token to NotificationHelper. */
    @Override
    public final void onNewToken(String token) {
        Log.i("FivemXFCM", "onNewToken");
        NotificationHelper.uploadFcmToken(getApplicationContext(), token);
    }

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        String title = null;
        String body = null;
        if (message.getNotification() != null) {
            title = message.getNotification().getTitle();
            body = message.getNotification().getBody();
        }
        int notificationId = 0;
        Map<String, String> data = message.getData();
        if (data != null) {
            // Data fields fill in only when the payload's value is null or empty, so the payload
            // wins when both are present.
            if (title == null || title.isEmpty()) title = (String) data.getOrDefault("title", null);
            if (body == null || body.isEmpty()) body = (String) data.getOrDefault("body", null);
            // A missing key gives null, String.valueOf turns it into "null", parseInt throws, and
            // the id stays 0; non-numeric text ends the same way.
            try {
                Object idRaw = data.getOrDefault("notification_id", null);
                notificationId = Integer.parseInt(String.valueOf(idRaw));
            } catch (Exception ignored) {
                notificationId = 0;
            }
        }

        // From here on, title is non-empty and body is non-null before the views are filled.
        if (title == null || title.isEmpty()) title = "Driver kurdi";
        if (body == null) body = "";

        // Make sure the notification channel exists.
        NotificationHelper.createNotificationChannel(this);

        Intent tap = new Intent(this, NotificationsActivity.class);
        tap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tap.putExtra("from_push", true);
        // The request code is at least 1, so an id of 0 or a negative id maps to 1.
        // FLAG_UPDATE_CURRENT makes a later message with the same code replace the earlier
        // intent's extras. FLAG_IMMUTABLE is required for apps targeting Android 12 and later.
        PendingIntent pi = PendingIntent.getActivity(
                this,
                Math.max(1, notificationId),
                tap,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The system notification id is derived from notification_id.
        int id = 42000 + Math.max(0, notificationId % 1000);

        // Fall back to the second icon source when the first yields nothing.
        Bitmap appIcon = NotificationHelper.circularIcon(this);
        // If both sources give nothing, the layouts fall back to the notif_logo drawable and
        // setLargeIcon receives null.
        if (appIcon == null) {
            appIcon = NotificationHelper.loadNotificationIcon(this);
        }

        // ── Custom collapsed view ────────────────────────────────────────
        RemoteViews collapsed = new RemoteViews(getPackageName(),
                com.calbetia.roleplay.R.layout.notification_app);
        if (appIcon != null) collapsed.setImageViewBitmap(com.calbetia.roleplay.R.id.notif_app_icon, appIcon);
        else collapsed.setImageViewResource(com.calbetia.roleplay.R.id.notif_app_icon, com.calbetia.roleplay.R.drawable.notif_logo);
        collapsed.setTextViewText(com.calbetia.roleplay.R.id.notif_title, title);
        collapsed.setTextViewText(com.calbetia.roleplay.R.id.notif_body, body);

        // ── Custom expanded view ─────────────────────────────────────────
        RemoteViews expanded = new RemoteViews(getPackageName(),
                com.calbetia.roleplay.R.layout.notification_app);
        if (appIcon != null) expanded.setImageViewBitmap(com.calbetia.roleplay.R.id.notif_app_icon, appIcon);
        else expanded.setImageViewResource(com.calbetia.roleplay.R.id.notif_app_icon, com.calbetia.roleplay.R.drawable.notif_logo);
        expanded.setTextViewText(com.calbetia.roleplay.R.id.notif_title, title);
        expanded.setTextViewText(com.calbetia.roleplay.R.id.notif_body, body);

        // ── Build ───────────────────────────────────────────────────────
        NotificationCompat.Builder b = new NotificationCompat.Builder(this, "calbetia_news");
        b.setSmallIcon(com.calbetia.roleplay.R.drawable.ic_stat_notify);
        b.setLargeIcon(appIcon);
        b.setContentTitle(title);
        b.setContentText(body);
        b.setCustomContentView(collapsed);
        b.setCustomBigContentView(expanded);
        // The heads-up view reuses the collapsed layout.
        b.setCustomHeadsUpContentView(collapsed);
        b.setStyle(new BigTextStyle());
        b.setAutoCancel(true);
        b.setPriority(NotificationCompat.PRIORITY_HIGH);
        b.setCategory(Notification.CATEGORY_MESSAGE);
        b.setContentIntent(pi);

        // On Android 13 and later, posting without the notification permission throws
        // SecurityException; it is logged and the notification is not shown.
        try {
            NotificationManagerCompat.from(this).notify(id, b.build());
        } catch (SecurityException e) {
            Log.w("FcmRegistrar", "notification permission missing", e);
        }
    }
}
