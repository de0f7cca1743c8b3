package app.fragments;

import app.launcher.callbacks.ServerListAdapter;

/**
 * Posted with mode 0 from FavoritesFragment.onCreateView() and with mode 1 from FavoritesFragment.onResume().
 */
public final class DelayedUpdateRunnable implements Runnable {
    public final int mode;
    public final FavoritesFragment owner;

    public DelayedUpdateRunnable(FavoritesFragment favoritesFragment, int mode) {
        this.mode = mode;
        this.owner = favoritesFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // mode 0 refreshes at once; any other mode only while the fragment is still added
        switch (this.mode) {
            case 0:
                ServerListAdapter serverListAdapter = this.owner.favoritesAdapter;
                // The adapter is null until onCreateView() has created it.
                if (serverListAdapter != null) {
                    serverListAdapter.notifyDataSetChanged();
                }
                break;
            default:
                FavoritesFragment favoritesFragment = this.owner;
                if (favoritesFragment.favoritesAdapter != null && favoritesFragment.isAdded()) {
                    this.owner.favoritesAdapter.notifyDataSetChanged();
                    break;
                }
                break;
        }
    }
}
