/*
 * Hosts the home screen. It inflates the layout, wires each button to a HomeClickListener with its
 * action code, fills the profile stats and lobby character, and drives the START button through
 * the join flow. The START label and the status line below it are derived from LiveStreamStatus,
 * which the click listener, PlayGateTask and JoinWatchdogTask also change. refreshStartButton
 * shows a running session, and resetStartButton returns to idle. All delayed work goes through one
 * main-looper handler, so cancelJoin or a new START tap can drop every pending timeout at once.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.game.SAMP;
import com.calbetia.roleplay.launcher.UserSession;

import java.util.Locale;

import app.game.JoinCredentials;
import app.game.GameJoinUtils;
import app.game.LiveStreamStatus;
import app.game.LobbySkinLoader;
import app.game.NotificationFetcher;
import app.game.SkinSyncRunnable;
import app.hud.ViewActionRunnable;
import app.ui.DelayedAction;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

public class HomeFragment extends Fragment {

    /**
     * Static, so it outlives fragment recreation. Only the first view created in the process snaps
     * the START (or PLAY) control to full opacity and zero offset; after that it stays false.
     */
    public static boolean introPending = true;

    /**
     * Shared with the listener and task classes. Every join timeout and delayed reset is posted
     * here, which is what lets removeCallbacksAndMessages(null) clear them all.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public View notifBadge;
    /**
     * Set by JoinWatchdogTask before its retry so that a later watchdog check cannot retry again.
     * It is cleared by a new tap, cancelJoin and resetStartButton.
     */
    public boolean joinRetrying = false;
    /**
     * Elapsed-realtime milliseconds of the last accepted START tap, used for the 400 ms debounce
     * in HomeClickListener.
     */
    public long lastTapTime = 0;
    public boolean joinCancelled = false;

    /**
     * Runnable posted by refreshStartButton. It is removed by resetStartButton, by onPause while
     * idle, and by onDestroyView.
     */
    public final DelayedAction statusRefresher = new DelayedAction(3, this);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.test_fragment, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        if (view != null) {
            view.post(new ViewActionRunnable(view, 2));
        }

        View start = view.findViewById(R.id.btnStart);
        View play = view.findViewById(R.id.btnPlay);
        View notif = view.findViewById(R.id.btnNotifications);
        notifBadge = view.findViewById(R.id.notifBadge);
        View notifWrap = view.findViewById(R.id.btnNotificationsWrap);
        // One listener serves both the icon and its wrapper, so a tap on either area opens
        // notifications.
        HomeClickListener notifClick = new HomeClickListener(this, 0);
        if (notif != null) {
            notif.setOnClickListener(notifClick);
        }
        if (notifWrap != null) {
            notifWrap.setOnClickListener(notifClick);
        }
        // The badge reference is kept so onResume can reload it, and it is nulled in
        // onDestroyView.
        NotificationFetcher.loadNotifications(requireContext(), notifBadge);
        View suggestWrap = view.findViewById(R.id.btnSuggestionsWrap);
        if (suggestWrap != null) {
            suggestWrap.setOnClickListener(new HomeClickListener(this, 1));
        }

        UserSession session = new UserSession(requireContext());
        setupLobbyView(view);
        bindHomeProfile(view, session);

        View playBar = view.findViewById(R.id.playBar);
        if (playBar != null) {
            playBar.setVisibility(View.GONE);
        }
        View btnHomeProfile = view.findViewById(R.id.btnHomeProfile);
        View btnHomeSettings = view.findViewById(R.id.btnHomeSettings);
        View btnHomeInventory = view.findViewById(R.id.btnHomeInventory);

        if (introPending) {
            View target = start != null ? start : play;
            if (target != null) {
                target.setAlpha(1f);
                target.setTranslationY(0f);
            }
            introPending = false;
        }

        // START, its label and PLAY share this one action-2 listener, so all three go through the
        // same debounce and start/cancel toggle.
        HomeClickListener startClick = new HomeClickListener(this, 2);
        if (start != null) {
            start.setOnClickListener(startClick);
            start.bringToFront();
            start.setClickable(true);
            start.setEnabled(true);
            start.setFocusable(true);

            View startLabel = view.findViewById(R.id.txtStartLabel);
            if (startLabel != null) {
                startLabel.setClickable(true);
                startLabel.setFocusable(false);
                startLabel.setOnClickListener(startClick);
            }
            // The long press cancels only while a session is active.
            bindLongPressCancel(view);
        }

        View modeTile = view.findViewById(R.id.btnModeTile);
        if (modeTile != null) {
            modeTile.setOnClickListener(new HomeClickListener(this, 3));
            modeTile.bringToFront();
            modeTile.setClickable(true);
            modeTile.setFocusable(true);
        }
        GameJoinUtils.normalizeLobbyMode(requireContext().getApplicationContext()
                .getSharedPreferences("lobby_mode", Context.MODE_PRIVATE).getString("mode", "roleplay"));
        bindModeTile();

        View menuCol = view.findViewById(R.id.homeMenuCol);
        if (menuCol != null) {
            menuCol.bringToFront();
        }
        View footer = view.findViewById(R.id.homeFooterBar);
        if (footer != null) {
            footer.bringToFront();
        }

        if (play != null) {
            play.setOnClickListener(startClick);
            // PLAY's children are made non-clickable so that touches reach the container's
            // listener instead of being consumed by a child.
            if (play instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) play;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View c = vg.getChildAt(i);
                    c.setClickable(false);
                    c.setFocusable(false);
                }
            }
        }

        if (btnHomeProfile != null) {
            btnHomeProfile.setOnClickListener(new HomeClickListener(this, 4));
        }
        if (btnHomeSettings != null) {
            btnHomeSettings.setOnClickListener(new HomeClickListener(this, 5));
        }
        if (btnHomeInventory != null) {
            btnHomeInventory.setOnClickListener(new HomeClickListener(this, 6));
        }
    }

    /**
     * Returns START to idle. The flags, LiveStreamStatus and statusRefresher are cleared before
     * the isAdded and getView checks, so shared state is reset even when the view is gone. Only
     * the widget updates need a live view.
     */
    public final void resetStartButton() {
        joinRetrying = false;
        joinCancelled = false;
        LiveStreamStatus.reset();
        handler.removeCallbacks(statusRefresher);
        if (!isAdded()) {
            return;
        }
        View root = getView();
        if (root == null) {
            return;
        }
        TextView startLabel = root.findViewById(R.id.txtStartLabel);
        TextView joinStatus = root.findViewById(R.id.txtJoinStatus);
        View start = root.findViewById(R.id.btnStart);
        if (startLabel != null) {
            // The idle label uses 0.06 letter spacing, while the running label set by
            // refreshStartButton uses 0.04.
            startLabel.setLetterSpacing(0.06f);
            startLabel.setText("START");
            startLabel.setClickable(true);
            startLabel.setEnabled(true);
        }
        if (joinStatus != null) {
            joinStatus.setVisibility(View.GONE);
            joinStatus.setText("");
        }
        if (start != null) {
            start.setClickable(true);
            start.setEnabled(true);
            start.setAlpha(1f);
        }
    }

    /**
     * Shows the in-progress state: the label gets LiveStreamStatus.formatElapsed instead of START,
     * and the status line and long-press binding are refreshed. statusRefresher is removed and
     * then posted, so only one copy is queued however often this runs.
     */
    public final void refreshStartButton() {
        View root = getView();
        if (root == null) {
            return;
        }
        TextView startLabel = root.findViewById(R.id.txtStartLabel);
        View start = root.findViewById(R.id.btnStart);
        if (startLabel != null) {
            startLabel.setLetterSpacing(0.04f);
            startLabel.setText(LiveStreamStatus.formatElapsed());
            startLabel.setClickable(true);
            startLabel.setEnabled(true);
            startLabel.bringToFront();
        }
        updateJoinStatus(root);
        if (start != null) {
            start.setClickable(true);
            start.setEnabled(true);
            start.bringToFront();
            start.setAlpha(1f);
        }
        bindLongPressCancel(root);
        handler.removeCallbacks(statusRefresher);
        handler.post(statusRefresher);
    }

    /**
     * Static, so it needs only the root view. An empty status line hides and clears the text.
     * Otherwise the line is shown in one of two opaque colours, chosen by
     * LiveStreamStatus.hasStatus.
     */
    public static void updateJoinStatus(View root) {
        if (root == null) {
            return;
        }
        TextView joinStatus = root.findViewById(R.id.txtJoinStatus);
        if (joinStatus == null) {
            return;
        }
        String line = LiveStreamStatus.getStatusLine();
        if (line.isEmpty()) {
            joinStatus.setVisibility(View.GONE);
            joinStatus.setText("");
        } else {
            joinStatus.setVisibility(View.VISIBLE);
            joinStatus.setText(line);
            joinStatus.setTextColor(
                    LiveStreamStatus.hasStatus ? 0xFFFFB4B4 : 0xFFF8F0E8);
        }
    }

    /**
     * Racing and warfare each get their own title text and drawable; any other normalized mode
     * falls back to the default title and loading_screen.
     */
    public final void bindModeTile() {
        if (!isAdded()) {
            return;
        }
        View root = getView();
        if (root == null) {
            return;
        }
        TextView modeTitle = root.findViewById(R.id.txtModeTitle);
        ImageView modeBg = root.findViewById(R.id.imgModeTileBg);
        if (modeTitle != null) {
            String mode = GameJoinUtils.normalizeLobbyMode("roleplay");
            String label;
            if (mode.equals("racing")) {
                label = "پێشبڕکێ";
            } else if (mode.equals("warfare")) {
                label = "جەنگ";
            } else {
                label = "ڕۆڵ پلەی";
            }
            modeTitle.setText(label);
        }
        if (modeBg != null) {
            String mode = GameJoinUtils.normalizeLobbyMode("roleplay");
            int bgRes;
            if (mode.equals("racing")) {
                bgRes = R.drawable.mode_racing;
            } else if (mode.equals("warfare")) {
                bgRes = R.drawable.mode_warfare;
            } else {
                bgRes = R.drawable.loading_screen;
            }
            modeBg.setImageResource(bgRes);
        }
    }

    /**
     * The level shows at least 1, so a stored 0 displays "LV 1". The avatar is loaded through
     * Glide as a circle crop with ic_person as placeholder and error image, or ic_person is set
     * directly when the URL is null or empty. The skin sync at the end uses HomeRefreshTask action
     * 1 as its callback, which redraws these same stats.
     */
    public final void bindHomeProfile(View root, UserSession session) {
        if (root == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        ImageView avatar = root.findViewById(R.id.imgHomeProfile);
        TextView level = root.findViewById(R.id.txtHomeLevel);
        TextView cash = root.findViewById(R.id.txtHomeCash);
        TextView bank = root.findViewById(R.id.txtHomeBank);

        int levelNum = session.getLevel();
        if (level != null) {
            level.setText("LV " + Math.max(1, levelNum));
        }
        if (cash != null) {
            cash.setText(formatCash(session.getCash()));
        }
        if (bank != null) {
            bank.setText(formatCash(session.getBank()));
        }
        if (avatar != null) {
            String avatarUrl = GameJoinUtils.toAbsoluteUrl(session.getAvatarUrl());
            if (avatarUrl != null && !avatarUrl.isEmpty()) {
                ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide
                        .with(this).load(avatarUrl)
                        .transform(new CircleCrop()))
                        .placeholder(R.drawable.ic_person))
                        .error(R.drawable.ic_person))
                        .into(avatar);
            } else {
                avatar.setImageResource(R.drawable.ic_person);
            }
        }

        LobbySkinLoader.syncSkinFromServer(requireContext(), new HomeRefreshTask(this, 1));
    }

    /**
     * Negatives clamp to 0 and digits are grouped with US commas: 1234567 gives "$1,234,567", and
     * -50 gives "$0".
     */
    public static String formatCash(int amount) {
        return "$" + String.format(Locale.US, "%,d", (long) Math.max(0, amount));
    }

    /**
     * The lobby name is hidden before the isAdded check, so it is hidden even when detached. The
     * local character is drawn first, then a server skin sync is started with a SkinSyncRunnable
     * callback, passing the application context.
     */
    public final void setupLobbyView(View root) {
        TextView lobbyName = root.findViewById(R.id.txtLobbyName);
        if (lobbyName != null) {
            lobbyName.setVisibility(View.GONE);
        }
        if (!isAdded()) {
            return;
        }
        Context context = requireContext();
        LobbySkinLoader.applyLobbyCharacter(context, root, false);
        LobbySkinLoader.syncSkinFromServer(context.getApplicationContext(), new SkinSyncRunnable(context, root, 0));
    }

    /**
     * One LongPressCancelListener is shared by the button and its label. refreshStartButton calls
     * this again on every refresh.
     */
    public final void bindLongPressCancel(View root) {
        if (root == null) {
            return;
        }
        View start = root.findViewById(R.id.btnStart);
        View startLabel = root.findViewById(R.id.txtStartLabel);
        LongPressCancelListener handler = new LongPressCancelListener(this);
        if (start != null) {
            start.setOnLongClickListener(handler);
            start.setLongClickable(true);
        }
        if (startLabel != null) {
            startLabel.setOnLongClickListener(handler);
            startLabel.setLongClickable(true);
        }
    }

    /**
     * Drops every pending handler callback, clears joinRetrying, increments
     * LiveStreamStatus.sessionCounter, and resets the status. It then asks a non-finishing SAMP
     * instance to cancel its join and return to the lobby, resets the button, and shows a toast.
     */
    public final void cancelJoin() {
        GameJoinUtils.logInfo("START cancel join");
        handler.removeCallbacksAndMessages(null);
        joinRetrying = false;
        LiveStreamStatus.sessionCounter.incrementAndGet();
        LiveStreamStatus.reset();
        try {
            SAMP sampInTask = SAMP.getInstance();
            if (sampInTask != null && !sampInTask.isFinishing()) {
                // Errors from the game side are only logged, so resetStartButton below still runs.
                sampInTask.cancelJoinAndReturnToLobby();
            }
        } catch (Throwable t) {
            Log.w("HomeFragment", "closeSampIfJoining", t);
        }
        resetStartButton();
        // The toast needs a context. When detached it is skipped, but the reset above has already
        // run.
        if (isAdded()) {
            Toast.makeText(requireContext(), "پەیوەندی هەڵوەشێنرایەوە", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!isAdded()) {
            return;
        }
        // During an active session only the START display is refreshed. The reloads below happen
        // only while idle.
        if (LiveStreamStatus.active) {
            refreshStartButton();
        } else {
            try {
                Context app = requireContext();
                try {
                    UserSession sess = new UserSession(app);
                    // Prefetches credentials only for a user with a non-empty token when
                    // remainingSeconds is 45 or less: 30 triggers a prefetch, 60 does not.
                    if (sess.getToken() != null && !sess.getToken().isEmpty()
                            && JoinCredentials.remainingSeconds(app) <= 45L) {
                        JoinCredentials.prefetch(app, new androidx.emoji2.text.p_2(app, 6, false), true, false);
                    }
                } catch (Throwable t) {
                    Log.w("JoinCredential", "prefetch failed", t);
                }
            } catch (Throwable ignored) {
            }
            NotificationFetcher.loadNotifications(requireContext(), notifBadge);
            View root = getView();
            if (root != null) {
                UserSession session = new UserSession(requireContext());
                setupLobbyView(root);
                bindHomeProfile(root, session);
                String storedMode = GameJoinUtils.normalizeLobbyMode(requireContext().getApplicationContext()
                        .getSharedPreferences("lobby_mode", Context.MODE_PRIVATE).getString("mode", "roleplay"));
                // Any stored mode other than roleplay is handed to resetLobbyModeIfNeeded before
                // the tile is redrawn.
                if (!"roleplay".equals(storedMode)) {
                    GameJoinUtils.resetLobbyModeIfNeeded(requireContext());
                }
                bindModeTile();
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // statusRefresher stays posted while paused during an active session and is removed only
        // when idle.
        if (!LiveStreamStatus.active) {
            handler.removeCallbacks(statusRefresher);
        }
    }

    @Override
    public final void onDestroyView() {
        // Only statusRefresher is removed here. Other queued callbacks rely on their own isAdded
        // or getView checks.
        handler.removeCallbacks(statusRefresher);
        notifBadge = null;
        super.onDestroyView();
    }
}
