/*
 * Hosts the server lists in a ViewPagerWithoutSwipe. onCreateView only inflates the layout and
 * hides the keyboard. The pager adapter is attached in onStart, by which time getView() returns
 * the inflated view.
 */
package app.fragments;

import android.os.Bundle;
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
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_server, container, false);
        MainActivity mainActivity = (MainActivity) getActivity();
        MainActivity.hideKeyboard(getActivity());
        return inflate;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Runs only once the view exists. Each call builds a new pager adapter on the child
        // fragment manager and selects page 0.
        View view = getView();
        if (view != null) {
            ViewPagerWithoutSwipe viewPagerWithoutSwipe = (ViewPagerWithoutSwipe) view.findViewById(R.id.viewPager_servers);
            FragmentManager fragmentManager = getChildFragmentManager();
            // The adapter uses the child fragment manager, so its page fragments belong to this
            // fragment and not to the activity.
            ServerPagerAdapter pagerAdapter = new ServerPagerAdapter(fragmentManager);
            viewPagerWithoutSwipe.setAdapter(pagerAdapter);
            // Passing false jumps straight to the page without smooth scrolling.
            viewPagerWithoutSwipe.setCurrentItem(0, false);
        }
    }
}
