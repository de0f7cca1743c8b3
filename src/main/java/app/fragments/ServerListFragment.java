package app.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.launcher.MainActivity;
import com.calbetia.roleplay.launcher.util.ViewPagerWithoutSwipe;

public class ServerListFragment extends Fragment {
    @Override
    public final View u(LayoutInflater inflater, ViewGroup container) {
        View inflate = inflater.inflate(R.layout.fragment_server, container, false);
        // The cast throws ClassCastException if the host is not MainActivity.
        MainActivity mainActivity = (MainActivity) g();
        MainActivity.prepare(g());
        return inflate;
    }

    @Override
    public final void C() {
        this.N = true;
        // Runs only once the view exists. Each call builds a new pager adapter on h() and selects
        // page 0.
        View view = this.P;
        if (view != null) {
            ViewPagerWithoutSwipe viewPagerWithoutSwipe = (ViewPagerWithoutSwipe) view.findViewById(R.id.viewPager_servers);
            FragmentManager fragmentManager = h();
            ServerPagerAdapter pagerAdapter = new ServerPagerAdapter(fragmentManager);
            viewPagerWithoutSwipe.setAdapter(pagerAdapter);
            viewPagerWithoutSwipe.E = false;
            viewPagerWithoutSwipe.q(0, 0, false, false);
        }
    }
}
