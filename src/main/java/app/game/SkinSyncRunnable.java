/*
 * Runs after a skin sync and, for kind 0, reapplies the lobby character to the stored root using
 * the stored context. Any other kind returns without doing anything.
 */
package app.game;

import android.content.Context;
import android.view.View;

/**
 * Done-callback of LobbySkinLoader.syncSkinFromServer. Kind 0 applies the (possibly updated)
 * lobby skin to the root it was built for.
 */
public final class SkinSyncRunnable implements Runnable {
    public final Context context;
    public final View root;
    public final int kind;

    public SkinSyncRunnable(Context context, View root, int kind) {
        this.context = context;
        this.root = root;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                LobbySkinLoader.applyLobbyCharacter(this.context, this.root, true);
                break;
            default:
                break;
        }
    }
}
