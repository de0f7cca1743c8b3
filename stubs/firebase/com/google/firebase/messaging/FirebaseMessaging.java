// Stand-in for the Firebase SDK (com.google.firebase:firebase-messaging), which the registry does not
// serve. Only the public members the app calls. There is no FCM server here: the token is made once per
// install, kept in the app's private storage, and handed to the app's messaging service as a new token
// when it is first made.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final FirebaseApp app;
    private final Context context;

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
        this.context = app.getApplicationContext();
    }

    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) instance = new FirebaseMessaging(app);
        return instance;
    }

    /**
     * Unlike the real SDK, which gets the token from FCM and completes the Task later, this
     * returns an already completed Task holding a random local token that never changes once
     * stored.
     */
    public Task<String> getToken() {
        String token;
        boolean created = false;
        synchronized (FirebaseMessaging.class) {
            SharedPreferences prefs = context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
            token = prefs.getString("token", null);
            if (token == null) {
                byte[] raw = new byte[24];
                new SecureRandom().nextBytes(raw);
                StringBuilder sb = new StringBuilder("stub-fcm-");
                for (byte b : raw) sb.append(String.format("%02x", b));
                token = sb.toString();
                prefs.edit().putString("token", token).commit();
                created = true;
            }
        }
        if (created) deliverNewToken(token);
        return Tasks.forResult(token);
    }

    /** As the real SDK does: the app's MESSAGING_EVENT service gets the new token (onNewToken). */
    private void deliverNewToken(String token) {
        try {
            Intent filter = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
            ResolveInfo info = context.getPackageManager().resolveService(filter, 0);
            if (info == null || info.serviceInfo == null) return;
            Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                    .setClassName(context.getPackageName(), info.serviceInfo.name)
                    .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token);
            context.startService(intent);
        } catch (RuntimeException ignored) {
            // A background start may be refused; the token is still returned to the caller.
        }
    }
}
