/*
 * Shows a landscape, right-to-left list of notifications fetched from the server. onCreate builds
 * the RecyclerView around the notifications list through a ServerListAdapter and derives the
 * notifications endpoint. It then queues one Volley request whose success and error callbacks are
 * both NotificationsResponseListener instances holding this activity. The list, adapter and
 * empty-text view are public fields, and setEmptyVisible toggles the empty-state text.
 */
package com.calbetia.roleplay.launcher;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calbetia.roleplay.R;
import com.calbetia.roleplay.CalbeTiaApplication;

import app.listeners.ActionListener;

import app.game.GameJoinUtils;

import app.launcher.callbacks.NotificationsResponseListener;
import app.launcher.callbacks.ServerListAdapter;

import java.util.ArrayList;

/**
 * API: GET /api/notifications
 */
public class NotificationsActivity extends AppCompatActivity {

    private static final int LANDSCAPE_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

    /**
     * Final, so the adapter built below stays bound to this same list object for the activity's
     * lifetime.
     */
    public final ArrayList notifications = new ArrayList<>();
    public ServerListAdapter adapter;
    public TextView emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(LANDSCAPE_ORIENTATION);
        // Right-to-left is set on the decor view and again on the RecyclerView below, so rows also
        // lay out right to left.
        getWindow().getDecorView().setLayoutDirection(android.util.LayoutDirection.RTL);
        setContentView(R.layout.activity_notifications);
        GameJoinUtils.applyLightBars(this);
        GameJoinUtils.applyWindowInsets(findViewById(R.id.notificationsRoot));

        ImageButton back = findViewById(R.id.btnNotifBack);
        if (back != null) {
            back.setOnClickListener(new ActionListener(8, this));
        }

        emptyView = findViewById(R.id.txtNotifEmpty);
        RecyclerView rv = findViewById(R.id.rvNotifications);
        adapter = new ServerListAdapter(notifications);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setLayoutDirection(android.util.LayoutDirection.RTL);
        rv.setAdapter(adapter);

        // The notifications URL is derived by swapping the login path suffix for the notifications
        // path. If the replace changed nothing, a fixed notifications URL is used instead.
        String base = "https://launcher.example/api/auth/login";
        String notifUrl = base.replace("/api/auth/login", "/api/notifications");
        if (notifUrl.equals(base)) {
            notifUrl = "https://launcher.example/api/notifications";
        }
        // An empty URL shows the empty-state text and sends no request.
        if (notifUrl.isEmpty()) {
            setEmptyVisible(true);
            return;
        }

        // The same listener class handles both the response and the error.
        CalbeTiaApplication.requestQueue(this).add(
                new StringRequest(
                        notifUrl,
                        new NotificationsResponseListener(this),
                        new NotificationsResponseListener(this)));
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden text takes no layout space. Does nothing when
     * the layout lacks the view.
     */
    public final void setEmptyVisible(boolean empty) {
        if (emptyView != null) {
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }
}
