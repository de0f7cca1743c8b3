/*
 * Wires up the in-game player list overlay for a SAMP activity. The constructor looks up the
 * overlay's views, attaches a text watcher to the search field and listeners to the search, clear
 * and close buttons, builds a PlayerAdapter over an initially empty list, and hides the overlay.
 * filter records the query, narrows the adapter and swaps the search and clear icons. Closing and
 * ping refresh are native methods.
 */
package com.calbetia.roleplay.game.ui.tab;

import app.dispatch.TaskRunnable;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.game.SAMP;
import com.calbetia.roleplay.launcher.UserSession;

import app.listeners.NicknameWatcher;
import app.listeners.ActionListener;

import app.handlers.OfflineClickHandler;
import app.players.PlayerAdapter;

import java.util.ArrayList;

import app.game.GameJoinUtils;

public class Tab {

    /**
     * Bound to the main looper, so work posted through it runs on the UI thread, where these views
     * may be touched.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Raw list handed to the adapter at construction; it starts empty and is the adapter's backing
     * data.
     */
    public final ArrayList players;
    public PlayerAdapter adapter;
    public final RecyclerView playerList;
    /**
     * Last query passed to filter; null until filter is first called.
     */
    public String searchText;
    /** Header title the engine sends with the rows (SAMP.setTabStat), shown in serverNameView. */
    public String headerTitle;
    public final ImageView clearSearchButton;
    public final ImageView goSearchButton;
    public final TextView serverNameView;
    public final TextView playerCountText;
    public boolean refreshPending;
    public final ConstraintLayout mainLayout;

    public final SAMP samp;
    public final TaskRunnable refreshTask = new TaskRunnable(28, this);

    public Tab(SAMP samp) {

        this.samp = samp;

        mainLayout = samp.findViewById(R.id.tab_main);

        EditText editText = samp.findViewById(R.id.searchInput);
        serverNameView = samp.findViewById(R.id.svname);

        editText.addTextChangedListener(new NicknameWatcher(2, this));

        // تنظیم search و clear
        goSearchButton = samp.findViewById(R.id.goSearchButton);
        clearSearchButton = samp.findViewById(R.id.clearSearchButton);

        // دکمه پاککردنی search
        clearSearchButton.setOnClickListener(new ActionListener(7, this));

        // کاتێک دەگەڕێیت
        goSearchButton.setOnClickListener(new ActionListener(7, this));

        playerCountText = samp.findViewById(R.id.total_players);

        // لیستی یاریزانان
        playerList = samp.findViewById(R.id.recycle);

        // The list must exist before createAdapter runs, because that call passes this same
        // instance to the adapter.
        players = new ArrayList<>();

        adapter = createAdapter(players);

        Button btnClose = samp.findViewById(R.id.closeButton);
        btnClose.setOnClickListener(new OfflineClickHandler(this, 0, samp));

        // The overlay starts hidden when the tab is built.
        GameJoinUtils.hideView(mainLayout);

    }

    /**
     * Reads the signed-in user's name and avatar from a UserSession on the activity, and turns the
     * avatar path into an absolute URL before the adapter gets it.
     */
    public final PlayerAdapter createAdapter(ArrayList players) {
        UserSession session = new UserSession(samp);
        String photo = GameJoinUtils.toAbsoluteUrl(session.getAvatarUrl());
        String username = session.getUsername();

        return new PlayerAdapter(players, username, photo);
    }

    /**
     * Shows only the players whose name or id matches text ("" shows all) and updates the icons.
     */
    public final void filter(String text) {
        searchText = text;
        // The null check guards against adapter being reassigned, since the field is not final.
        if (adapter != null) {
            adapter.filter(text);
        }
        updateSearchIcons(text);
    }

    /**
     * Non-empty text shows the clear icon and hides the search icon, and null or "" does the
     * reverse; for example "ab" shows clear and "" shows search. INVISIBLE keeps both icons'
     * layout space, so the row does not shift.
     */
    public final void updateSearchIcons(String text) {

        if (text != null && !text.isEmpty()) {

            goSearchButton.setVisibility(View.INVISIBLE);
            clearSearchButton.setVisibility(View.VISIBLE);

        } else {

            goSearchButton.setVisibility(View.VISIBLE);
            clearSearchButton.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Declared native, so the body lives in a loaded native library.
     */
    public native void onTabClose();

    public native void requestPingRefresh();

}
