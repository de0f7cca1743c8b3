package text;

import android.text.Editable;
import android.text.TextWatcher;

import com.calbetia.roleplay.game.ui.dialog.DialogManager;

/**
 * Kind 1: keeps the game dialog's selectedText equal to its input field, so the buttons send the
 * typed text.
 */
public final class DialogTextWatcher implements TextWatcher {
    public final int kind;
    public final Object target;

    public DialogTextWatcher(int kind, Object target) {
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
        ((DialogManager) this.target).selectedText = s.toString();
    }
}
