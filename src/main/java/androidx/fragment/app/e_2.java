/*
 * One Volley string listener serves three unrelated replies, and the kind code picks which one;
 * the two Object fields are cast to different types for each kind. Each branch parses the trimmed
 * reply as JSON and logs and swallows any parse failure, so a bad reply never reaches the caller.
 * Kind 9 writes stats into the session and then the screen, kind 10 may save a skin and then
 * always runs its callback, and kind 11 only sets a view's visibility.
 */
package androidx.fragment.app;

import android.content.Context;
import android.util.Log;
import android.view.View;

import app.game.GameJoinUtils;
import app.game.LobbySkinLoader;

import com.android.volley.Response;
import com.calbetia.roleplay.launcher.PlayerProfileActivity;
import com.calbetia.roleplay.launcher.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Volley answer chosen by kind: 9 the profile screen's stats (GET /api/user/character), 10 the
 * lobby skin from the same endpoint (then runs the done callback), 11 the notifications list for
 * the home badge.
 */
public final class e_2 implements Response.Listener<String> {
    /**
     * Cast per kind: a profile activity for 9, a Context for 10 and 11; the casts run outside the
     * try blocks, so a wrong type throws.
     */
    public final Object first;
    /**
     * Any value other than 9, 10 or 11 makes onResponse do nothing.
     */
    public final int kind;
    public final Object second;

    public e_2(Object first, int kind, Object second) {
        this.first = first;
        this.kind = kind;
        this.second = second;
    }

    @Override
    public final void onResponse(String response) {
        switch (kind) {
            case 9: {
                // Each stat comes from the top level, else from "user", else the stored value.
                PlayerProfileActivity activity = (PlayerProfileActivity) first;
                UserSession session = (UserSession) second;
                try {
                    JSONObject json = new JSONObject(response.trim());
                    JSONObject user = json.optJSONObject("user");
                    int hours = PlayerProfileActivity.optIntFromEither(json, user, "hours", session.getHours());
                    int minutes = PlayerProfileActivity.optIntFromEither(json, user, "minutes", session.getMinutes());
                    int kills = PlayerProfileActivity.optIntFromEither(json, user, "kills", session.getKills());
                    int deaths = PlayerProfileActivity.optIntFromEither(json, user, "deaths", session.getDeaths());
                    int cash = PlayerProfileActivity.optIntFromEither(json, user, "cash", session.getCash());
                    int bank = PlayerProfileActivity.optIntFromEither(json, user, "bank", session.getBank());
                    // The session is written before the screen so both show the same numbers;
                    // level is stored but not passed to the activity.
                    session.setStats(hours, minutes, kills, deaths, cash, bank);
                    session.setLevel(PlayerProfileActivity.optIntFromEither(json, user, "level", session.getLevel()));
                    activity.setStats(hours, minutes, kills, deaths, cash, bank);
                } catch (Exception e) {
                    Log.w("PlayerProfile", "stats response unreadable", e);
                }
                // If parsing fails, neither the session nor the screen changes.
                return;
            }
            case 10: {
                // As at sign-in: a server skin of 0 or less replaces the saved one only when no
                // positive skin is saved.
                Context context = (Context) first;
                Runnable done = (Runnable) second;
                try {
                    JSONObject json = new JSONObject(response.trim());
                    JSONObject user = json.optJSONObject("user");
                    // A missing skin reads as -1, which the check below rejects.
                    int skin = LobbySkinLoader.optIntFromEither(json, user, "skin", -1);
                    // With skin 0 and a saved skin of 12 nothing is saved; with skin 0 and saved
                    // 0, or with skin 7, the new skin is saved.
                    if (skin >= 0 && (skin > 0 || GameJoinUtils.getSkinId(context) <= 0)) {
                        // The image is taken from the top level first, then from "user", else an
                        // empty string.
                        String image = json.optString("image", user != null ? user.optString("image", "") : "");
                        GameJoinUtils.saveSkinSelection(skin, context, image);
                    }
                } catch (Exception e) {
                    Log.w("LobbySkinSync", "character response unreadable", e);
                }
                // The callback runs even after a parse failure, so the caller always continues.
                if (done != null) {
                    done.run();
                }
                return;
            }
            case 11: {
                // The badge shows while any notification is newer than the last one seen.
                Context context = (Context) first;
                View badge = (View) second;
                // With nothing stored, lastSeen is 0 and any id above 0 counts as unread.
                int lastSeen = context.getSharedPreferences("calbetia_notif_inbox", Context.MODE_PRIVATE)
                        .getInt("last_seen_id", 0);
                boolean unread = false;
                try {
                    JSONArray list = new JSONObject(response.trim()).optJSONArray("notifications");
                    // The loop stops at the first unread item, and a missing array leaves unread
                    // false.
                    for (int i = 0; list != null && i < list.length() && !unread; i++) {
                        JSONObject item = list.optJSONObject(i);
                        // Entries that aren't objects, or that have no id (read as 0), never count
                        // as unread.
                        unread = item != null && item.optInt("id", 0) > lastSeen;
                    }
                } catch (Exception e) {
                    Log.w("NotificationFetcher", "notifications response unreadable", e);
                }
                // A reply that can't be parsed leaves unread false, so the badge is hidden.
                badge.setVisibility(unread ? View.VISIBLE : View.GONE);
                return;
            }
        }
    }
}
