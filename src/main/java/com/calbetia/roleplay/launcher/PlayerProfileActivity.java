/*
 * Shows the player's profile in landscape: avatar, name, level and play statistics. bindSession
 * and loadStatsFromServer run together in both onCreate and onResume. The screen first fills from
 * the locally stored UserSession, then queues an uncached, token-authorised request to the
 * character endpoint. Its success callback is built with this activity and the session. setStats
 * turns raw numbers into display text, and optIntFromEither reads an int key from a primary JSON
 * object with a second object as backup.
 */
package com.calbetia.roleplay.launcher;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.e_2;

import app.net.ErrorCallback2;

import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.calbetia.roleplay.R;
import com.calbetia.roleplay.CalbeTiaApplication;

import java.util.Locale;

import app.launcher.callbacks.BearerAuthRequest;
import app.launcher.callbacks.PlayerProfileClickListener;

import app.game.GameJoinUtils;

import org.json.JSONObject;

/**
 * پڕۆفایلی یاریزان - وێنە، ناو، ئاستەکان
 * بەشی ستات دەهێنرێت لەسەر سێرڤەر لە کاتی کردنەوە
 */
public class PlayerProfileActivity extends AppCompatActivity {

    private static final int LANDSCAPE_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

    /**
     * Any of these may be null if the layout lacks the id; every use below checks for null first.
     */
    public ImageView avatarView;
    public TextView nameView;
    public TextView levelView;
    public TextView playedView;
    public TextView killsView;
    public TextView deathsView;
    public TextView kdView;
    public TextView cashView;
    public TextView bankView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(LANDSCAPE_ORIENTATION);
        setContentView(R.layout.activity_player_profile);
        GameJoinUtils.applyImmersiveWindow(this);

        avatarView = findViewById(R.id.imgProfileBig);
        nameView = findViewById(R.id.txtProfileName);
        levelView = findViewById(R.id.txtProfileLevel);
        playedView = findViewById(R.id.txtStatPlayed);
        killsView = findViewById(R.id.txtStatKills);
        deathsView = findViewById(R.id.txtStatDeaths);
        kdView = findViewById(R.id.txtStatKd);
        cashView = findViewById(R.id.txtStatCash);
        bankView = findViewById(R.id.txtStatBank);

        ImageButton btnBack = findViewById(R.id.btnProfileBack);
        if (btnBack != null) {
            // Back uses index 0 and the change-photo text uses index 1 on the same listener class.
            btnBack.setOnClickListener(new PlayerProfileClickListener(this, 0));
        }

        TextView btnPhoto = findViewById(R.id.btnChangePhoto);
        if (btnPhoto != null) {
            btnPhoto.setOnClickListener(new PlayerProfileClickListener(this, 1));
        }

        // Cached session values appear at once; the server request may update them later.
        bindSession();
        loadStatsFromServer();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Repeated here so values changed while another screen was on top are shown on return.
        bindSession();
        loadStatsFromServer();
        GameJoinUtils.applyImmersiveWindow(this);
    }

    public final void bindSession() {
        // A fresh UserSession is built on each call, so it reads whatever is stored at that
        // moment.
        UserSession session = new UserSession(this);

        if (nameView != null) nameView.setText(session.getUsername());
        // Level is floored at 1: a stored 0 or negative value shows as "LV 1".
        if (levelView != null) levelView.setText("LV " + Math.max(1, session.getLevel()));

        // The stored avatar path goes through toAbsoluteUrl. A null or empty result shows the
        // person icon without calling Glide. Otherwise Glide loads the image with a circle crop
        // and shows the same icon while loading and on error.
        String avatarUrl = GameJoinUtils.toAbsoluteUrl(session.getAvatarUrl());
        if (avatarView != null) {
            if (avatarUrl == null || avatarUrl.isEmpty()) {
                avatarView.setImageResource(R.drawable.ic_person);
            } else {
                Glide.with(this).load(avatarUrl)
                        .transform(new CircleCrop())
                        .placeholder(R.drawable.ic_person)
                        .error(R.drawable.ic_person)
                        .into(avatarView);
            }
        }

        setStats(
                session.getHours(),
                session.getMinutes(),
                session.getKills(),
                session.getDeaths(),
                session.getCash(),
                session.getBank());
    }

    public final void loadStatsFromServer() {
        // With no character URL, a short toast is shown and no request is queued.
        String url = GameJoinUtils.getCharacterUrl();
        if (url.isEmpty()) {
            Toast.makeText(this, "API بەردەست نییە", Toast.LENGTH_SHORT).show();
            return;
        }

        UserSession session = new UserSession(this);
        String token = session.getToken();

        // The session token is passed to BearerAuthRequest. The success callback is built with
        // this activity, the index 9 and the session.
        BearerAuthRequest req = new BearerAuthRequest(
                url,
                new e_2(this, 9, session),
                new ErrorCallback2(9, this),
                token);

        // Disables Volley's response cache, so each call fetches fresh statistics from the server.
        req.setShouldCache(false);
        CalbeTiaApplication.requestQueue(getApplicationContext()).add(req);
    }

    /**
     * A key that is present and non-null in the primary object wins, even when it is not numeric.
     * In that case optInt returns fallbackValue without looking at the second object. Example:
     * primary {"kills":null} with backup {"kills":5} gives 5, and primary {"kills":"x"} gives
     * fallbackValue. The backup may be null; the primary must not be.
     */
    public static int optIntFromEither(JSONObject primary, JSONObject fallback, String key, int fallbackValue) {
        if (primary.has(key) && !primary.isNull(key)) return primary.optInt(key, fallbackValue);
        if (fallback != null && fallback.has(key) && !fallback.isNull(key))
            return fallback.optInt(key, fallbackValue);
        return fallbackValue;
    }

    public final void setStats(
            int hours,
            int minutes,
            int kills,
            int deaths,
            int cash,
            int bank) {
        // Negative parts are clamped to zero, then the total is split back into hours and minutes.
        // For example, 1 hour and 130 minutes gives 190, shown as "3h 10m", and -2 hours with 30
        // minutes shows "0h 30m".
        int total = Math.max(0, hours) * 60 + Math.max(0, minutes);
        int h = total / 60;
        int m = total % 60;

        if (playedView != null) playedView.setText(String.format(Locale.US, "%dh %dm", h, m));
        if (killsView != null) killsView.setText(String.valueOf(Math.max(0, kills)));
        if (deathsView != null) deathsView.setText(String.valueOf(Math.max(0, deaths)));

        if (kdView != null) {
            // Uses the raw, unclamped kills and deaths. With zero deaths the ratio equals kills: 7
            // kills and 0 deaths shows "7.00", and 7 kills with 2 deaths shows "3.50". Locale.US
            // keeps a dot as the decimal separator.
            float kd = deaths > 0 ? ((float) kills / (float) deaths) : (float) kills;
            kdView.setText(String.format(Locale.US, "%.2f", kd));
        }

        // Cash and bank are not clamped, so -50 shows as "$-50".
        if (cashView != null) cashView.setText("$" + cash);
        if (bankView != null) bankView.setText("$" + bank);
    }
}
