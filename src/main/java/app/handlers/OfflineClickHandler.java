/*
 * Handles a click for one of several owners picked by kind. first and second are cast to the types
 * that kind expects, and any other kind does nothing.
 */
package app.handlers;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import app.fragments.SettingsFragment;
import app.game.GameJoinUtils;

import com.calbetia.roleplay.game.ui.tab.Tab;
import com.calbetia.roleplay.launcher.MainActivity;

/**
 * Click listener chosen by kind: 0 closes the player tab, 2 a link row with no link set, 3 START
 * in the game-download prompt.
 */
public final class OfflineClickHandler implements View.OnClickListener {
    public final Object first;
    public final int kind;
    public final Object second;

    public OfflineClickHandler(Object first, int kind, Object second) {
        this.first = first;
        this.kind = kind;
        this.second = second;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                Tab tab = (Tab) first;
                tab.refreshPending = false;
                GameJoinUtils.hideView(tab.mainLayout);
                // onTabClose can throw UnsatisfiedLinkError when its native code is not linked.
                // That error is caught, so the click still finishes after the view has been
                // hidden.
                try {
                    tab.onTabClose();
                } catch (UnsatisfiedLinkError ignored) {
                }
                return;
            }
            case 2: {
                SettingsFragment fragment = (SettingsFragment) first;
                // A fragment that is no longer attached has no activity, so no toast is shown. The
                // toast text is second followed by a fixed suffix.
                if (fragment.getActivity() != null) {
                    Toast.makeText(fragment.getActivity(), second + ": دانەنراوە", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 3: {
                ((Dialog) first).dismiss();
                // The prompt is dismissed before the download starts.
                GameJoinUtils.startGameDownload((MainActivity) second, true);
                return;
            }
        }
    }
}
