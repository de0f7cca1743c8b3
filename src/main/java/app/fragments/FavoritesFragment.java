/*
 * Shows the server list in a two-column grid and refreshes it after each background load.
 * onCreateView builds the adapter, attaches it to the RecyclerView and starts a load whose
 * completion task runs a mode-0 refresh. onResume starts another load with a mode-1 refresh, so
 * the first display starts two loads. The adapter field is shared with DelayedUpdateRunnable,
 * which does nothing while the field is still null.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.launcher.callbacks.ServerListAdapter;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.launcher.MainActivity;

import app.game.ServerListLoader;

import java.util.Objects;

import tasks.ActivityTask;

public class FavoritesFragment extends Fragment {
    public ServerListAdapter favoritesAdapter;

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        MainActivity mainActivity = (MainActivity) getActivity();
        MainActivity.hideKeyboard(getActivity());
        View viewInflate = layoutInflater.inflate(R.layout.fragment_favorite, viewGroup, false);
        // The adapter is stored in the field before any load starts, because the refresh runnable
        // reads it from there.
        ServerListAdapter serverListAdapter = new ServerListAdapter();
        serverListAdapter.data = getActivity();
        this.favoritesAdapter = serverListAdapter;
        RecyclerView recyclerView = (RecyclerView) viewInflate.findViewById(R.id.server_recycler);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // This throws if the RecyclerView has no item animator, and the cast assumes a
        // SimpleItemAnimator, which the default animator is. Change animations are then turned off
        // for notifyDataSetChanged updates.
        Objects.requireNonNull(itemAnimator);
        ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 2));
        if (recyclerView.getContext() != null) {
            recyclerView.setAdapter(this.favoritesAdapter);
        }
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity2 = (MainActivity) getActivity();
            // The first load uses mode 0, which refreshes without checking isAdded().
            ServerListLoader.load(mainActivity2, new ActivityTask(mainActivity2, new DelayedUpdateRunnable(this, 0), 5, false));
        }
        return viewInflate;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onResume() {
        super.onResume();
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            // Reloads with mode 1, which refreshes only when isAdded() is true.
            ServerListLoader.load(mainActivity, new ActivityTask(mainActivity, new DelayedUpdateRunnable(this, 1), 5, false));
        }
    }
}
