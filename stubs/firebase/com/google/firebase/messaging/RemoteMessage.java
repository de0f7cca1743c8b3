// Stand-in for the Firebase SDK (com.google.firebase:firebase-messaging), which the registry does not
// serve. A message built from the extras Bundle FCM delivers: data keys, and the notification part under
// the "gcm.notification." / "gcm.n." keys.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;
    private Map<String, String> data;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (!(value instanceof String)) continue;
                if (key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from")
                        || key.equals("message_type") || key.equals("collapse_key")) continue;
                map.put(key, (String) value);
            }
            data = map;
        }
        return data;
    }

    public Notification getNotification() {
        if (notification == null) {
            String title = get("title");
            String body = get("body");
            if (title != null || body != null) notification = new Notification(title, body);
        }
        return notification;
    }

    private String get(String key) {
        String value = bundle.getString("gcm.n." + key);
        return value != null ? value : bundle.getString("gcm.notification." + key);
    }

    /**
     * Only title and body, whereas the real Notification also carries fields such as the image
     * URL, channel id and icon.
     */
    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
