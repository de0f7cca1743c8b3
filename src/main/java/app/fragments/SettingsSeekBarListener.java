/*
 * Turns two settings sliders into game settings: caseId 0 maps the chat slider to a message count,
 * and any other value maps the FPS slider to a frame limit. Each change is written to the shared
 * preferences editor, then to the ini settings if they are loaded, then shown in the label; with
 * no host activity nothing is saved or shown. The touch start and stop callbacks do nothing.
 */
package app.fragments;

import android.widget.SeekBar;

import java.io.IOException;

import app.game.GameJoinUtils;

public final class SettingsSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int caseId;
    public final SettingsFragment fragment;

    public SettingsSeekBarListener(SettingsFragment fragment, int caseId) {
        this.caseId = caseId;
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean z) {
        switch (this.caseId) {
            case 0:
                // Steps 0, 1, 2 and 3 give 6, 8, 10 and 12 messages; any other position keeps 6.
                int messagesCount = 6;
                if (progress != 0) {
                    if (progress != 1) {
                        if (progress != 2) {
                            if (progress == 3) {
                                messagesCount = 12;
                            }
                        } else {
                            messagesCount = 10;
                        }
                    } else {
                        messagesCount = 8;
                    }
                }
                if (this.fragment.getHostActivity() != null) {
                    // Makes sure the shared editor exists before it is used.
                    GameJoinUtils.ensurePrefs(this.fragment.getHostActivity());
                    GameJoinUtils.prefsEditor.putInt("MESSAGE_COUNT", messagesCount);
                    GameJoinUtils.prefsEditor.apply();
                    try {
                        // The ini file is only updated when it was loaded; a failed store is
                        // printed and does not stop the label update.
                        if (this.fragment.iniSettings != null) {
                            this.fragment.iniSettings.put("gui", "ChatMaxMessages", Integer.valueOf(messagesCount));
                            this.fragment.iniSettings.store();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    this.fragment.messagesCountText.setText(String.valueOf(messagesCount));
                    return;
                }
                return;
            default:
                int fps = 30;
                if (progress != 0) {
                    // 60 is set for every nonzero step first, so 0 gives 30, 1 gives 60, 2 gives
                    // 90, 3 gives 120, and an out-of-range step such as 4 stays at 60.
                    fps = 60;
                    if (progress != 1) {
                        if (progress != 2) {
                            if (progress == 3) {
                                fps = 120;
                            }
                        } else {
                            fps = 90;
                        }
                    }
                }
                if (this.fragment.getHostActivity() != null) {
                    GameJoinUtils.ensurePrefs(this.fragment.getHostActivity());
                    // Same order as the chat case: preferences first, then the ini key FPSLimit
                    // under gui, then the label.
                    GameJoinUtils.prefsEditor.putInt("FPS_LIMIT", fps);
                    GameJoinUtils.prefsEditor.apply();
                    try {
                        if (this.fragment.iniSettings != null) {
                            this.fragment.iniSettings.put("gui", "FPSLimit", Integer.valueOf(fps));
                            this.fragment.iniSettings.store();
                        }
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    this.fragment.fpsCountText.setText(String.valueOf(fps));
                    return;
                }
                return;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (this.caseId) {
            case 0:
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (this.caseId) {
            case 0:
        }
    }
}
