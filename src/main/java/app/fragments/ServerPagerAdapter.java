/*
 * Supplies the one page of ServerListFragment's pager. Each getItem call builds a new
 * FavoritesFragment, and the adapter reports a single page.
 */
package app.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages of ServerListFragment's pager. The server list page is FavoritesFragment, which lists
 * MainActivity.servers; MainActivity.refreshServerLists looks it up among the pager's fragments.
 */
public final class ServerPagerAdapter extends FragmentPagerAdapter {

    public ServerPagerAdapter(FragmentManager fm) {
        // With this behaviour only the current page's fragment reaches the resumed state; the
        // others stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        // A new instance is returned for any position; the adapter reuses fragments it has already
        // added instead of calling this again.
        return new FavoritesFragment();
    }

    @Override
    public int getCount() {
        // A single page means getItem only ever sees position 0.
        return 1;
    }
}
