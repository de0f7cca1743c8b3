/*
 * Holds a kind and a target, and onResult acts only for kind 16; every other kind drops the
 * result.
 */
package b3;

import app.hud.ChatPanel;

/**
 * Result callback chosen by kind. Kind 16 takes the controls-layout check of a chat panel
 * (androidx.fragment.app.d_2 kind 21) and shows or hides its callout on the UI thread.
 */
public final class a_2 {
    public final int kind;
    public final Object target;

    public a_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final void onResult(boolean available, int version) {
        switch (kind) {
            case 16: {
                ChatPanel panel = (ChatPanel) target;
                // The panel update is posted to the panel's handler rather than run directly.
                // available and version are captured by the lambda.
                panel.handler.post(() -> ChatPanel.showControlsHint(panel, available, version));
                return;
            }
        }
    }
}
