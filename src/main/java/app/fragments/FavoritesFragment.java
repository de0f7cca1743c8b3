package app.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.launcher.callbacks.ServerListAdapter;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.launcher.MainActivity;

import app.game.ServerListLoader;

import java.util.Objects;

import s1.e0_2;

import tasks.ActivityTask;

public class FavoritesFragment extends Fragment {
    public ServerListAdapter favoritesAdapter;

    @Override // androidx.fragment.app.Fragment
    public final View u(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // The cast throws ClassCastException if the host is not MainActivity.
        MainActivity mainActivity = (MainActivity) g();
        MainActivity.prepare(g());
        View viewInflate = layoutInflater.inflate(R.layout.fragment_favorite, viewGroup, false);
        // The adapter is stored before the load starts so DelayedUpdateRunnable can find it when
        // the load completes.
        ServerListAdapter serverListAdapter = new ServerListAdapter();
        serverListAdapter.data = g();
        this.favoritesAdapter = serverListAdapter;
        RecyclerView recyclerView = (RecyclerView) viewInflate.findViewById(R.id.server_recycler);
        e0_2 itemAnimator = recyclerView.getItemAnimator();
        // Throws NullPointerException if the RecyclerView has no item animator, before the cast
        // below.
        Objects.requireNonNull(itemAnimator);
        ((s1.h) itemAnimator).g = false;
        recyclerView.getContext();
        recyclerView.setLayoutManager(new GridLayoutManager());
        // Without a context the adapter is never attached, though loading still runs.
        if (recyclerView.getContext() != null) {
            recyclerView.setAdapter(this.favoritesAdapter);
        }
        if (g() instanceof MainActivity) {
            MainActivity mainActivity2 = (MainActivity) g();
            // The first load uses mode 0, which refreshes without checking n().
            ServerListLoader.load(mainActivity2, new ActivityTask(mainActivity2, new DelayedUpdateRunnable(this, 0), 5, false));
        }
        return viewInflate;
    }

    @Override // androidx.fragment.app.Fragment
    public final void A() {
        this.N = true;
        if (g() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) g();
            // Reloads with mode 1, which refreshes only when n() is true.
            ServerListLoader.load(mainActivity, new ActivityTask(mainActivity, new DelayedUpdateRunnable(this, 1), 5, false));
        }
    }
}
