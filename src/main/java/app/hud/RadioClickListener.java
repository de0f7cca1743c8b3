/*
 * Handles clicks in the radio station menu. Selector 0 closes the menu and either starts station
 * radioIndex from Hud.streamUrls or, for index 5 and up, disables the radio, saves preferences,
 * stops playback and shows a toast. Any other selector passes radioIndex to Hud.pulseKey.
 */
package app.hud;

import android.view.View;
import android.widget.Toast;

import com.calbetia.roleplay.game.ui.Hud;

public final class RadioClickListener implements View.OnClickListener {

    public final int selector;
    public final Hud hud;
    public final int radioIndex;

    public RadioClickListener(Hud hud, int radioIndex, int selector) {
        this.selector = selector;
        this.hud = hud;
        this.radioIndex = radioIndex;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                Hud hud = this.hud;
                hud.hideRadioMenu();
                int index = this.radioIndex;
                // Index 5 or above means stop; indices 0 to 4 select entries of streamUrls.
                if (index >= 5) {
                    hud.radioEnabled = false;
                    hud.savePreferences();
                    hud.stopRadio(true);
                    // 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(hud.activity, "Radio stopped", 0).show();
                } else {
                    hud.radioEnabled = true;
                    hud.stationIndex = index;
                    // playbackAttempts is reset to 0 before each new station starts.
                    hud.playbackAttempts = 0;
                    hud.startRadio(Hud.streamUrls[index], true);
                }
                return;
            default:
                Hud.pulseKey(this.hud, this.radioIndex);
        }
    }
}
