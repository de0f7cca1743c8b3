/*
 * Saves one settings switch. The kind is fixed when the listener is built, and every toggle writes
 * the checked state under one of three boolean keys through the shared editor, then applies it.
 */
package app.fragments;

import android.widget.CompoundButton;

import app.game.GameJoinUtils;

/**
 * Writes a settings switch to the launcher prefs: kind 0 the Android keyboard, kind 1 voice, any
 * other kind the FPS display.
 */
public final class SettingsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final SettingsFragment fragment;

    public SettingsSwitchListener(int kind, SettingsFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // Without a host activity nothing is saved, as with the seek bars.
        if (this.fragment.getHostActivity() == null) {
            return;
        }
        // Runs before each write, since the writes below go through the shared static prefsEditor
        // rather than a local editor.
        GameJoinUtils.ensurePrefs(this.fragment.getHostActivity());
        switch (this.kind) {
            case 0:
                GameJoinUtils.prefsEditor.putBoolean("ANDROID_KEYBOARD", checked);
                break;
            case 1:
                GameJoinUtils.prefsEditor.putBoolean("VOICE", checked);
                break;
            // Any kind other than 0 or 1, negative ones included, writes FPS_DISPLAY.
            default:
                GameJoinUtils.prefsEditor.putBoolean("FPS_DISPLAY", checked);
                break;
        }
        // One apply per toggle stores the single key written above.
        GameJoinUtils.prefsEditor.apply();
    }
}
