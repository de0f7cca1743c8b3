package app.launcher.callbacks;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calbetia.roleplay.launcher.NotificationsActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Volley callbacks for the notifications request of NotificationsActivity:
 * fills the list from the "notifications" array, or shows the empty state
 * on failure.
 */
public final class NotificationsResponseListener implements Response.Listener, Response.ErrorListener {

    public final NotificationsActivity activity;

    public NotificationsResponseListener(NotificationsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError err) {
        activity.setEmptyVisible(true);
    }

    @Override
    public void onResponse(Object response) {
        NotificationsActivity a = activity;
        String r = (String) response;
        ArrayList<CrashErrorListener> ld = a.notifications;
        try {
            JSONObject root      = new JSONObject(r);
            // A missing "notifications" key gives null and so an empty list, not an error.
            JSONArray  notifs    = root.optJSONArray("notifications");
            // Cleared only after the body parses; a malformed body keeps the old entries while the
            // empty state is shown.
            ld.clear();
            // Track the highest id from the API response.
            int maxId = 0;
            if (notifs != null) {
                for (int i = 0; i < notifs.length(); i++) {
                    JSONObject n = notifs.getJSONObject(i);
                    // An item without an id counts as 0 and never raises maxId.
                    int id = n.optInt("id", 0);
                    if (id > maxId) maxId = id;
                    ld.add(new CrashErrorListener(
                            n.optString("title", ""),
                            n.optString("body", ""),
                            n.optString("created_at", "")
                    ));
                }
            }
            SharedPreferences sp = a.getApplicationContext()
                    .getSharedPreferences("calbetia_notif_inbox", Context.MODE_PRIVATE);
            // Everything returned up to maxId now counts as seen; advance
            // last_seen_id so only newer ids count as unread.
            int currentLastSeen = sp.getInt("last_seen_id", 0);
            // last_seen_id only moves forward: stored 12 with maxId 9 stays 12, and an empty
            // response leaves it unchanged.
            if (maxId > currentLastSeen) {
                sp.edit()
                  .putInt("last_seen_id", maxId)
                  .apply();
            }
            a.adapter.notifyDataSetChanged();
            a.setEmptyVisible(ld.isEmpty());
        } catch (Exception e) {
            a.setEmptyVisible(true);
        }
    }
}
