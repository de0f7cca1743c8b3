/*
 * Routes one click to one of several screens, casting target according to kind; a kind not listed
 * does nothing. Each case reads only its own target type, so the kind and target given to the
 * constructor must match, or the cast throws ClassCastException.
 */
package app.listeners;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.hud.ChatAdapter;
import app.hud.LoadingScreen;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.game.ui.tab.Tab;
import com.calbetia.roleplay.launcher.MainActivity;

/**
 * Click listener chosen by kind: 3 a chat line, 5 the loading screen's START after a stalled join,
 * 7 the player tab's clear and go search buttons, 8 back on the notifications screen, 11 back on
 * the inventory screen.
 */
public final class ActionListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 3:
                // A tap on a chat line opens the chat composer.
                ((ChatAdapter) target).host.setChatVisible(true);
                return;
            case 5:
                // The join stalled for 60 s: cancel it and go back to the lobby to start again.
                ((LoadingScreen) target).activity.cancelJoinAndReturnToLobby();
                return;
            case 7: {
                // Clear empties the search field, which filters again through its watcher; go
                // filters by the current text.
                Tab tab = (Tab) target;
                EditText input = tab.samp.findViewById(R.id.searchInput);
                // The same listener serves both buttons, told apart by comparing the clicked view
                // with the tab's clear button. Any other view counts as go, and a missing search
                // field filters by the empty string.
                if (v == tab.clearSearchButton) {
                    if (input != null) {
                        input.setText("");
                    }
                } else {
                    tab.filter(input != null ? input.getText().toString() : "");
                }
                return;
            }
            case 8:
                ((Activity) target).finish();
                return;
            case 11: {
                // getActivity() is null when the fragment is detached, so instanceof fails and the
                // click is ignored. It is also ignored under any host other than MainActivity.
                Activity activity = ((Fragment) target).getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).showHomeFragment();
                }
                return;
            }
        }
    }
}
