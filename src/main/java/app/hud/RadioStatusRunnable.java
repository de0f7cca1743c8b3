/*
 * Applies radio status changes to the Hud by action code: 0 is a failed start, 1 is a playback
 * error with station failover, 2 is a successful start, and other codes pass playing on to
 * updateRadialState. Every status path clears radioLoading, and playing decides whether the user
 * sees a toast.
 */
package app.hud;

import android.widget.Toast;

import com.calbetia.roleplay.game.ui.Hud;
import com.nvidia.devtech.NvEventQueueActivity;

public final class RadioStatusRunnable implements Runnable {
    public final int action;
    public final Hud hud;
    public final boolean playing;

    public RadioStatusRunnable(Hud hud, boolean playing, int action) {
        this.action = action;
        this.hud = hud;
        this.playing = playing;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                Hud self = hud;
                self.radioPlayer = null;
                self.radioLoading = false;
                if (playing) {
                    Toast.makeText(self.activity, "Could not start radio",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case 1: {
                Hud self = hud;
                NvEventQueueActivity act = self.activity;
                self.radioLoading = false;
                // The failed stream is stopped before any retry starts the next one.
                self.stopRadio(false);
                // Fail over to the next station, at most 4 times.
                if (self.playerInVehicle && self.radioEnabled && self.playbackAttempts < 4) {
                    self.playbackAttempts++;
                    self.stationIndex = (self.stationIndex + 1) % 5;
                    Toast.makeText(act, "Trying " + Hud.stationNames[self.stationIndex] + "...",
                            Toast.LENGTH_SHORT).show();
                    self.currentUrl = Hud.streamUrls[self.stationIndex];
                    self.startRadio(self.currentUrl, false);
                    return;
                }
                // When no retry happens, the failure toast appears only if playing was set or an
                // earlier retry was made.
                if (playing || self.playbackAttempts > 0) {
                    Toast.makeText(act, "Radio stream failed, try another",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case 2: {
                Hud self = hud;
                self.radioLoading = false;
                if (playing) {
                    Toast.makeText(self.activity, "Radio playing",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }

            default:
                Hud.updateRadialState(hud, playing);
                break;
        }
    }
}
