package app.launcher.callbacks;

import android.view.View;
import android.widget.Toast;

import com.calbetia.roleplay.launcher.ModeSelectActivity;

import app.game.GameJoinUtils;

/**
 * OnClickListener bundle for ModeSelectActivity:
 *
 *   action 0 — close the screen
 *   action 1 — reset the lobby mode and close the screen
 *   action 2 — "coming soon" toast for the race mode
 *   other    — "coming soon" toast for the war mode
 */
public final class ModeSelectClickListener implements View.OnClickListener {

    public final int action;
    public final ModeSelectActivity activity;

    public ModeSelectClickListener(ModeSelectActivity activity, int action) {
        this.action   = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                activity.finish();
                break;
            case 1:
                // The lobby mode is reset before finish(), so the reset has happened by the time
                // the screen closes.
                GameJoinUtils.resetLobbyModeIfNeeded(activity);
                activity.finish();
                break;
            case 2:
                // Toast only: nothing is selected and the screen stays open.
                Toast.makeText(activity, "پێشبڕکێ — بەم زووانە", Toast.LENGTH_SHORT).show();
                break;
            default:
                // Any unknown action also ends up showing this toast.
                Toast.makeText(activity, "جەنگ — بەم زووانە", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
