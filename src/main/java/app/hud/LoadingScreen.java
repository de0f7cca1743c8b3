/*
 * Shows a full-window loading overlay over the game activity while it connects, with the
 * home-screen layout visible but its controls disabled. The constructor inflates the layout into
 * the window's decor view and fills in the player's stats and lobby character. It then resets the
 * start button, starts or reuses the LiveStreamStatus session and sets the join label. Last, it
 * marks the screen busy, sends a connecting state through the single-thread executor and schedules
 * refresh, hide and dismiss tasks on the main handler. The finishing, cancelled and statusLocked
 * flags are shared by showOverlay, isShowing, updateStatus and restartUI, and restartUI runs the
 * same start-up sequence again.
 */
package app.hud;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.os.HandlerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.calbetia.roleplay.R;
import com.calbetia.roleplay.game.SAMP;
import com.calbetia.roleplay.launcher.UserSession;
import com.nvidia.devtech.SetConnectingTask;

import app.game.GameJoinUtils;
import app.game.LiveStreamStatus;
import app.game.LobbySkinLoader;
import app.game.SkinSyncRunnable;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class LoadingScreen {

    public final SAMP activity;
    public final View rootView;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * With one worker thread, SetConnectingTask submissions run one at a time in the order
     * updateConnecting queued them.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(0));
    /**
     * Holds the last value passed to updateConnecting.
     */
    public final AtomicBoolean busy = new AtomicBoolean(false);
    /**
     * Set to 8 each time loading starts or restarts.
     */
    public final AtomicInteger counter = new AtomicInteger(0);

    /**
     * When either finishing or cancelled is set, showOverlay returns early and isShowing reports
     * false.
     */
    public boolean finishing = false;
    public boolean cancelled = false;
    /**
     * When true, updateStatus stops writing to LiveStreamStatus but still posts its UI update.
     */
    public boolean statusLocked = false;
    public boolean startReady = false;
    public boolean startArmed = false;

    public final LinearLayout statusPanel;
    public final TextView statusText;
    public final TextView statusSubText;
    public final ImageView backgroundImage;
    public final TextView startLabel;
    /**
     * Posted at once by the constructor; restartUI removes any pending copy before posting it
     * again.
     */
    public final JoinStatusTask refreshTask = new JoinStatusTask(this, 0);
    /**
     * Assigned after the connecting state is set, then posted 2000 ms later; restartUI reposts it
     * with the same delay.
     */
    public final JoinStatusTask hideTask;

    public LoadingScreen(SAMP a) {
        this.activity = a;
        // Runs before rootView exists, which works because applyWindowFlags only uses the
        // activity.
        applyWindowFlags();

        LayoutInflater inf = a.getLayoutInflater();
        // With a null parent the layout root's own layout parameters are ignored, so the
        // MATCH_PARENT params below make it fill the decor view.
        rootView = inf.inflate(R.layout.loadingscreen, null);

        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        decor.addView(rootView, lp);

        // The high elevation and translationZ draw the overlay above its sibling views in the
        // decor, and clickable plus focusable stop touches from reaching views underneath.
        rootView.setElevation(10000f);
        rootView.setTranslationZ(10000f);
        rootView.bringToFront();
        rootView.setClickable(true);
        rootView.setFocusable(true);

        statusPanel = rootView.findViewById(R.id.loading_status_panel);
        statusText = rootView.findViewById(R.id.loading_status_text);
        statusSubText = rootView.findViewById(R.id.loading_status_sub);
        // updateJoinStatus hides these again on every call, so txtJoinStatus is the only status
        // text shown.
        if (statusPanel != null) statusPanel.setVisibility(View.GONE);
        if (statusText != null) statusText.setVisibility(View.GONE);
        if (statusSubText != null) statusSubText.setVisibility(View.GONE);
        backgroundImage = rootView.findViewById(R.id.background_image_1);
        // Falls back to txtPlayLabel when the layout has no txtStartLabel.
        TextView label = rootView.findViewById(R.id.txtStartLabel);
        if (label == null)
            label = rootView.findViewById(R.id.txtPlayLabel);
        startLabel = label;

        View startBar = rootView.findViewById(R.id.playBar);
        if (startBar != null) startBar.setVisibility(View.GONE);

        TextView lobby = rootView.findViewById(R.id.txtLobbyName);
        if (lobby != null) lobby.setVisibility(View.GONE);

        // The home-screen controls are shown but must not react while loading
        int[] noOp = { R.id.btnModeTile, R.id.btnHomeProfile, R.id.btnHomeSettings,
                R.id.btnHomeInventory, R.id.btnNotifications, R.id.btnNotificationsWrap,
                R.id.btnSuggestionsWrap, R.id.btnPlay, R.id.homeFooterBar, R.id.homeMenuCol };
        for (int id : noOp) {
            View adv = rootView.findViewById(id);
            if (adv != null) {
                adv.setOnClickListener(null);
                adv.setClickable(false);
                adv.setEnabled(false);
            }
        }

        refreshHomeStats();
        // Any failure while loading the lobby character is swallowed so the overlay still comes
        // up.
        try {
            View root = rootView;
            if (root != null) {
                Context context = activity;
                if (context != null) {
                    LobbySkinLoader.applyLobbyCharacter(context, root, false);
                    // The sync gets the application context, while the runnable it is given holds
                    // the activity and the overlay root.
                    LobbySkinLoader.syncSkinFromServer(context.getApplicationContext(),
                            new SkinSyncRunnable(context, root, 0));
                }
            }
        } catch (Throwable ignore) {
        }

        resetStartButton();

        // A session is only started when none is active, so a running one keeps its elapsed time.
        if (!LiveStreamStatus.active)
            LiveStreamStatus.startSession();

        if (startLabel != null) {
            startLabel.setText(LiveStreamStatus.formatElapsed());
        }

        // With no title or server text, the fallback line is empty, so the join label stays hidden
        // unless LiveStreamStatus already has a line.
        updateJoinStatus(null, null, LiveStreamStatus.hasStatus);

        mainHandler.post(refreshTask);

        if (backgroundImage != null) {
            backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            backgroundImage.setVisibility(View.VISIBLE);
        }

        busy.set(true);
        counter.set(8);
        updateConnecting(true);

        hideTask = new JoinStatusTask(this, 1);
        mainHandler.postDelayed(hideTask, 2000);
        // showOverlay also posts a DismissTask 2000 ms later, tagged with this screen as its
        // token.
        showOverlay();
    }

    public final void applyWindowFlags() {
        Activity a = activity;
        final Window w;
        try {
            // Both steps share one try, so a failure in the immersive setup also skips
            // FLAG_KEEP_SCREEN_ON.
            GameJoinUtils.applyImmersiveWindow(a);
            w = a.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Throwable ignore) {
        }
    }

    public final void resetStartButton() {
        View avc = rootView;
        try {
            View btn = avc.findViewById(R.id.btnStart);
            // Looks up txtStartLabel directly, even when startLabel fell back to txtPlayLabel.
            TextView label = avc.findViewById(R.id.txtStartLabel);
            startReady = false;
            startArmed = false;
            if (btn != null) {
                btn.setOnClickListener(null);
                btn.setOnLongClickListener(null);
                btn.setClickable(false);
                btn.setLongClickable(false);
                btn.setEnabled(false);
                btn.bringToFront();
            }
            if (label != null) {
                label.setOnClickListener(null);
                label.setOnLongClickListener(null);
                label.setClickable(false);
                label.setLongClickable(false);
                label.setEnabled(false);
            }
        } catch (Throwable ignore) {
            // If the button lookup or reset fails, the label restyle below is skipped.
            return;
        }
        final TextView lbl = startLabel;
        if (lbl != null) {
            try {
                lbl.setLetterSpacing(0.04f);
                lbl.setText(LiveStreamStatus.formatElapsed());
            } catch (Throwable ignore) {
            }
        }
    }

    public final void refreshHomeStats() {
        SAMP act = activity;
        View appRoot = rootView;
        try {
            // A new UserSession is created on every call.
            UserSession uc = new UserSession(act);
            TextView lvl = appRoot.findViewById(R.id.txtHomeLevel);
            TextView cash = appRoot.findViewById(R.id.txtHomeCash);
            TextView bank = appRoot.findViewById(R.id.txtHomeBank);
            ImageView prof = appRoot.findViewById(R.id.imgHomeProfile);
            if (lvl != null) {
                int L = uc.getLevel();
                // Levels of zero or below show as "LV 1".
                lvl.setText("LV " + Math.max(1, L));
            }
            if (cash != null)
                cash.setText("$" + String.format(Locale.US, "%,d", Math.max(0, uc.getCash())));
            if (bank != null)
                bank.setText("$" + String.format(Locale.US, "%,d", Math.max(0, uc.getBank())));
            if (prof != null) {
                String av = GameJoinUtils.toAbsoluteUrl(uc.getAvatarUrl());
                // A null or empty absolute URL shows the person icon directly, without a Glide
                // request.
                if (av == null || av.isEmpty()) {
                    prof.setImageResource(R.drawable.ic_person);
                } else {
                    // The image is cropped to a circle, and the person icon is used both while
                    // loading and on error.
                    Glide.with(act)
                            .load(av)
                            .transform(new CircleCrop())
                            .placeholder(R.drawable.ic_person)
                            .error(R.drawable.ic_person)
                            .into(prof);
                }
            }
            TextView modeTitle = appRoot.findViewById(R.id.txtModeTitle);
            if (modeTitle != null) {
                // The mode comes from the fixed input "roleplay", so the title depends only on
                // what normalizeLobbyMode returns; any result other than racing or warfare takes
                // the default title.
                String gm = GameJoinUtils.normalizeLobbyMode("roleplay");
                String title;
                switch (gm) {
                    case "racing":
                        title = "\u067e\u06ce\u0634\u0628\u0695\u06a9\u06ce";
                        break;
                    case "warfare":
                        title = "\u062c\u06d5\u0646\u06af";
                        break;
                    default:
                        title = "\u0695\u06c6\u06b5 \u067e\u0644\u06d5\u06cc";
                        break;
                }
                modeTitle.setText(title);
            }
            ImageView modeBg = appRoot.findViewById(R.id.imgModeTileBg);
            if (modeBg != null) {
                // Same normalization as above; the default branch uses the loading_screen
                // drawable.
                String gm = GameJoinUtils.normalizeLobbyMode("roleplay");
                switch (gm) {
                    case "racing":
                        modeBg.setImageResource(R.drawable.mode_racing);
                        break;
                    case "warfare":
                        modeBg.setImageResource(R.drawable.mode_warfare);
                        break;
                    default:
                        modeBg.setImageResource(R.drawable.loading_screen);
                        break;
                }
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Builds the join label text: the LiveStreamStatus status line if it has one, otherwise a
     * title and server text built from the arguments, but only when serverReady is true.
     */
    public final void updateJoinStatus(String gameTitle, String serverInfo, boolean serverReady) {
        try {
            if (statusPanel != null) statusPanel.setVisibility(View.GONE);
            if (statusText != null) statusText.setVisibility(View.GONE);
            if (statusSubText != null) statusSubText.setVisibility(View.GONE);

            TextView joinLbl = (rootView != null)
                    ? rootView.findViewById(R.id.txtJoinStatus)
                    : null;
            if (joinLbl != null) {
                String line = LiveStreamStatus.getStatusLine();
                // The fallback text is only built when the shared store has no line.
                if (line.isEmpty() && serverReady) {
                    String mode = (gameTitle != null) ? gameTitle : "";
                    String srv = "";
                    if (serverInfo != null && !serverInfo.isEmpty()) {
                        String s = serverInfo.trim();
                        // A bare address or host name is not shown next to the title
                        if (s.matches("(?i)(?:\\d{1,3}\\.){3}\\d{1,3}(?::\\d{1,5})?")
                                || s.matches("(?i)[a-z0-9.-]+\\.[a-z]{2,}(?::\\d{1,5})?"))
                            srv = mode;
                        else if (!mode.isEmpty())
                            srv = mode + DASH + s;
                        else
                            srv = s;
                    }
                    // When the server part came out empty, the bare title is used, which may
                    // itself be empty.
                    line = srv.isEmpty() ? mode : srv;
                }
                if (line.isEmpty()) {
                    joinLbl.setVisibility(View.GONE);
                } else {
                    joinLbl.setVisibility(View.VISIBLE);
                    joinLbl.setText(line);
                    // The first color is used when the server is ready or a status exists, the
                    // second otherwise.
                    joinLbl.setTextColor((serverReady || LiveStreamStatus.hasStatus) ? 0xFFFFB4B4 : 0xFFF8F0E8);
                }
            }
            final TextView lbl = startLabel;
            // The elapsed-time text is refreshed on every call, even if the join label is missing.
            if (lbl != null) lbl.setText(LiveStreamStatus.formatElapsed());
        } catch (Throwable ignore) {
        }
    }

    public final boolean isShowing() {
        return !finishing && !cancelled && rootView != null
                && rootView.getVisibility() == View.VISIBLE;
    }

    public final void showOverlay() {
        if (finishing || cancelled || rootView == null)
            return;
        try {
            rootView.setElevation(10000f);
            rootView.setTranslationZ(10000f);
            rootView.bringToFront();
            rootView.setVisibility(View.VISIBLE);
            applyWindowFlags();
        } catch (Throwable ignore) {
        }
        // Passing this as the token ties the DismissTask to this screen, so
        // Handler.removeCallbacksAndMessages(this) can drop it; each call queues one more task.
        HandlerCompat.postDelayed(mainHandler, new DismissTask(this, 1), this, 2000);
    }

    public final void updateConnecting(boolean connecting) {
        // busy is updated even when there is no activity to notify.
        busy.set(connecting);
        SAMP a = activity;
        if (a == null)
            return;
        try {
            // Runs off the main thread; any exception from submitting the task is swallowed.
            executor.execute(new SetConnectingTask(a, connecting, 2));
        } catch (Throwable ignore) {
        }
    }

    public final void updateStatus(String title, String detail) {
        if (activity == null)
            return;
        if (!statusLocked) {
            LiveStreamStatus.updateStatus(title, detail);
        }
        // The UI update is posted even while statusLocked is set, with the same title and detail.
        activity.runOnUiThread(new StatusUpdateTask(this, title, detail, 1));
    }

    public final void restartUI() {
        // Returns only when cancelled is set without finishing; a finishing screen can always
        // restart.
        if (cancelled && !finishing)
            return;
        finishing = false;
        statusLocked = false;
        cancelled = false;
        applyWindowFlags();
        refreshHomeStats();
        resetStartButton();
        rootView.setVisibility(View.VISIBLE);
        rootView.setClickable(true);
        rootView.setFocusable(true);
        rootView.bringToFront();
        if (!LiveStreamStatus.active)
            LiveStreamStatus.startSession();
        if (!LiveStreamStatus.hasStatus)
            LiveStreamStatus.updateStatus("Connecting to server...", "Please wait");
        updateJoinStatus(null, null, LiveStreamStatus.hasStatus);
        busy.set(true);
        counter.set(8);
        updateConnecting(true);
        if (hideTask != null) {
            // Removing first leaves at most one pending hide and restarts its 2000 ms delay.
            mainHandler.removeCallbacks(hideTask);
            mainHandler.postDelayed(hideTask, 2000);
        }
        showOverlay();
        // Removing first leaves only one copy of the refresh task queued.
        mainHandler.removeCallbacks(refreshTask);
        mainHandler.post(refreshTask);
    }

    /**
     * Space-padded em dash placed between the title and the server text.
     */
    private static final String DASH = " \u2014 ";
}
