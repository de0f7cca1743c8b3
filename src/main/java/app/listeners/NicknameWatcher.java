/*
 * Acts only after each edit has finished, passing the whole current text to the target chosen by
 * kind; other kinds are ignored. The kind and target must match, since each case casts target.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import app.fragments.SettingsFragment;

import com.calbetia.roleplay.game.ui.dialog.DialogManager;
import com.calbetia.roleplay.game.ui.tab.Tab;

/**
 * Text watcher chosen by kind: 1 the game dialog's input field (kept as its selectedText, so the
 * buttons send the typed text), 2 the player tab's search field (filters the list), 4 the nickname
 * field in the settings (saved to settings.ini).
 */
public final class NicknameWatcher implements TextWatcher {
    public final int kind;
    public final Object target;

    public NicknameWatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String text = s.toString();
        switch (kind) {
            // Stored untrimmed, exactly as typed.
            case 1:
                ((DialogManager) target).selectedText = text;
                return;
            case 2:
                ((Tab) target).filter(text);
                return;
            case 4:
                ((SettingsFragment) target).saveNickname(text.trim());
                return;
        }
    }
}
