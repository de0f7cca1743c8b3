/*
 * Runnable that HomeFragment and the join tasks post on the fragment's handler, or hand to
 * LobbySkinLoader as a skin-sync callback. Its action code picks between resetting the START
 * control and redrawing the profile stats from a freshly read UserSession.
 */
package app.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.launcher.UserSession;

import app.game.GameJoinUtils;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

public final class HomeRefreshTask implements Runnable {
    public final HomeFragment fragment;
    public final int action;

    public HomeRefreshTask(HomeFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    // action 0 resets the START button, any other value refreshes the profile stats
    @Override
    public final void run() {
        switch (action) {
            case 0:
                // resetStartButton clears the flags and LiveStreamStatus even when the view is
                // already gone.
                fragment.resetStartButton();
                break;
            default:
                // It may run 2.5 or 3.5 s after being posted, or when a skin sync completes, by
                // which time the fragment can be detached or its view destroyed.
                if (!fragment.isAdded()) {
                    return;
                }
                View root = fragment.getView();
                if (root == null) {
                    return;
                }
                UserSession session = new UserSession(fragment.requireContext());
                TextView level = root.findViewById(R.id.txtHomeLevel);
                TextView cash = root.findViewById(R.id.txtHomeCash);
                TextView bank = root.findViewById(R.id.txtHomeBank);
                ImageView avatar = root.findViewById(R.id.imgHomeProfile);
                // Formatting matches bindHomeProfile: the level shows at least 1, and money goes
                // through formatCash.
                if (level != null) {
                    level.setText("LV " + Math.max(1, session.getLevel()));
                }
                if (cash != null) {
                    cash.setText(HomeFragment.formatCash(session.getCash()));
                }
                if (bank != null) {
                    bank.setText(HomeFragment.formatCash(session.getBank()));
                }
                String avatarUrl = GameJoinUtils.toAbsoluteUrl(session.getAvatarUrl());
                // Unlike bindHomeProfile, a missing URL leaves the current avatar image as it is
                // instead of setting ic_person.
                if (avatar == null || avatarUrl == null || avatarUrl.isEmpty()) {
                    return;
                }
                ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide
                        .with(fragment).load(avatarUrl)
                        .transform(new CircleCrop()))
                        .placeholder(R.drawable.ic_person))
                        .error(R.drawable.ic_person))
                        .into(avatar);
                break;
        }
    }
}
