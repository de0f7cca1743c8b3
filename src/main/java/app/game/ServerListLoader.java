/*
 * Fetches the server list with a Volley GET, parses it, and swaps it into the shared
 * MainActivity.servers while holding that list's lock. When the caller is MainActivity, one
 * ServerPingTask per entry is started on the thread pool with that entry's index. A reply that
 * cannot be parsed leaves the old list untouched. onLoaded runs after success and failure alike.
 */
package app.game;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.toolbox.StringRequest;
import com.calbetia.roleplay.launcher.MainActivity;
import com.calbetia.roleplay.CalbeTiaApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.launcher.callbacks.ServerPingTask;

/**
 * Loads the server list from the backend into MainActivity.servers. From MainActivity every entry is
 * then queried (ServerPingTask) for its live name and player count. onLoaded runs once the answer,
 * or the failure, is in.
 */
public abstract class ServerListLoader {
    private static final String TAG = "ServerListLoader";

    public static void load(Context context, Runnable onLoaded) {
        Context app = context.getApplicationContext();
        // This constructor takes no method argument, so Volley issues a GET.
        StringRequest request = new StringRequest("https://backend.example/api/servers",
                response -> {
                    ArrayList<LaunchParcel> loaded = parse(response);
                    // null means the reply was unreadable; an empty but valid list still clears
                    // the existing entries.
                    if (loaded != null) {
                        // clear and addAll run in one synchronized block, so readers that lock the
                        // list never see it half-filled.
                        synchronized (MainActivity.servers) {
                            MainActivity.servers.clear();
                            MainActivity.servers.addAll(loaded);
                        }
                        if (context instanceof MainActivity) {
                            // Each task gets an index into MainActivity.servers, which matches the
                            // entry's id and index because the list was just replaced.
                            for (int i = 0; i < loaded.size(); i++) {
                                new ServerPingTask((MainActivity) context)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, i);
                            }
                        }
                    }
                    if (onLoaded != null) {
                        onLoaded.run();
                    }
                },
                error -> {
                    Log.w(TAG, "server list failed", error);
                    if (onLoaded != null) {
                        onLoaded.run();
                    }
                });
        request.setShouldCache(false);
        CalbeTiaApplication.requestQueue(app).add(request);
    }

    /** {"servers":[{"hostname","host","port","password","players","maxPlayers","language"}]}; null if unreadable. */
    private static ArrayList<LaunchParcel> parse(String response) {
        try {
            JSONArray servers = new JSONObject(response).getJSONArray("servers");
            ArrayList<LaunchParcel> list = new ArrayList<>();
            for (int i = 0; i < servers.length(); i++) {
                JSONObject s = servers.optJSONObject(i);
                // Entries without a host or with a non-positive port are skipped without using an
                // index, so indices stay contiguous: with entries A, bad, B, entry B gets index 1.
                if (s == null || s.optString("host", "").isEmpty() || s.optInt("port", 0) <= 0) {
                    continue;
                }
                int index = list.size();
                // hostname falls back to host, a true password becomes 1, and ping starts at 0
                // until the server is queried.
                list.add(new LaunchParcel(index, index,
                        s.optString("hostname", s.optString("host")),
                        s.optString("host"),
                        s.optInt("port"),
                        s.optInt("players", 0),
                        s.optInt("maxPlayers", 0),
                        s.optBoolean("password", false) ? 1 : 0,
                        0,
                        s.optString("language", "")));
            }
            return list;
        } catch (Exception e) {
            // A malformed top level, such as a missing servers array, rejects the whole reply.
            Log.w(TAG, "bad server list", e);
            return null;
        }
    }
}
