/*
 * Builds the notifications endpoint from the login endpoint and queues a string request for it.
 * The response and error listeners both receive the notification row.
 */
package app.game;

import android.content.Context;
import android.view.View;

import com.android.volley.toolbox.StringRequest;
import com.calbetia.roleplay.CalbeTiaApplication;

import app.common.FallbackAndRetryErrorListener;

/**
 * Requests the server notifications for the given view; hides the view when
 * no endpoint is available.
 */
public abstract class NotificationFetcher {

    public static void loadNotifications(Context context, View notificationRow) {
        if (notificationRow == null) return;
        String loginUrl = "https://launcher.example/api/auth/login";
        // Swaps the login path for the notifications path. If the swap changes nothing, a fixed
        // notifications endpoint is used, and an empty result hides the row instead of requesting.
        String baseUrl = loginUrl.replace("/api/auth/login", "/api/notifications");
        if (baseUrl.equals(loginUrl)) {
            baseUrl = "https://launcher.example/api/notifications";
        }
        if (baseUrl.isEmpty()) {
            notificationRow.setVisibility(View.GONE);
            return;
        }
        // The application context is used for the listener and the queue, so the request does not
        // keep the caller's context.
        Context appContext = context.getApplicationContext();
        StringRequest req = new StringRequest(
            baseUrl,
            new androidx.fragment.app.e_2(appContext, 11, notificationRow),
            new FallbackAndRetryErrorListener(14, notificationRow)
        );
        CalbeTiaApplication.requestQueue(appContext).add(req);
    }
}
