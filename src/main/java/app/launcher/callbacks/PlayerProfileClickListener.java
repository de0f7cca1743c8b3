/*
 * One click listener class serves two buttons on the player profile screen, chosen by the action
 * code given at construction. Code 0 closes the activity, and any other value opens the
 * profile-photo screen.
 */
package app.launcher.callbacks;

import android.content.Intent;
import android.view.View;

import com.calbetia.roleplay.launcher.PlayerProfileActivity;
import com.calbetia.roleplay.launcher.ProfilePhotoActivity;

public final class PlayerProfileClickListener implements View.OnClickListener {
    public final int action;
    public final PlayerProfileActivity activity;

    public PlayerProfileClickListener(PlayerProfileActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        PlayerProfileActivity activity = this.activity;
        switch (i) {
            case 0:
                activity.finish();
                return;
            // Every non-zero code lands here, so an unexpected code opens the photo screen rather
            // than doing nothing.
            default:
                activity.startActivity(new Intent(activity, ProfilePhotoActivity.class));
                return;
        }
    }
}
