/*
 * Logs whether the server accepted a pushed skin. A reply that is not JSON, or has no true success
 * field, is logged as not saved; nothing else changes.
 */
package app.game;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

/** Reply to LobbySkinLoader.pushSkinToServer; the skin was already saved locally, so it is only logged. */
public final class SkinPushListener implements Response.Listener<String> {
    public final int skin;

    public SkinPushListener(int skin) {
        this.skin = skin;
    }

    @Override
    public void onResponse(String response) {
        boolean ok = false;
        try {
            ok = new JSONObject(response).optBoolean("success", false);
        } catch (Exception ignored) {
        }
        Log.i("LobbySkinSync", "skin push " + (ok ? "saved" : "not saved") + " skin=" + skin);
    }
}
