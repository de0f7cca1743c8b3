/*
 * A Runnable that applies a boolean to the chat panel from samp. True hides the input and the
 * overlay; false shows the overlay again without reopening the input.
 */
package state;

import android.view.View;

import app.hud.ChatPanel;

import com.calbetia.roleplay.game.SAMP;

/**
 * Kind 2: the engine's pause state (SAMP.setPauseState). While the game is paused the chat overlay
 * and its input step aside; they come back when it resumes.
 */
public final class BooleanStateTask implements Runnable {
    public final int kind;
    public final SAMP samp;
    public final boolean value;

    public BooleanStateTask(SAMP samp, boolean value, int kind) {
        this.kind = kind;
        this.samp = samp;
        this.value = value;
    }

    @Override
    public final void run() {
        ChatPanel chat = samp.getKeyboard();
        // When there is no chat panel there is nothing to change, so the state is dropped.
        if (chat == null) {
            return;
        }
        // Only hiding touches the input. Resuming restores the overlay alone, and the input stays
        // closed until something else opens it.
        if (value) {
            chat.hideInput();
        }
        chat.overlayLayout.setVisibility(value ? View.GONE : View.VISIBLE);
    }
}
