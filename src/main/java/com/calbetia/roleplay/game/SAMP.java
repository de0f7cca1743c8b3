/*
 * Activity that lays Android UI over the native game, driven mostly by calls from native code. In
 * onCreate it builds a chat panel, an object-attach editor, a loading screen, a player tab list
 * and a dialog manager. Most public methods post work to the UI thread, then change fields of
 * those helpers directly. So the helpers share state with this class, such as the loading screen's
 * finishing, cancelled and statusLocked flags and the LiveStreamStatus join flags. Join host, port
 * and password go from the launching Intent into storage and come back through the getBackendJoin
 * getters. Exit, back and lobby paths check the loading screen and the join timing first.
 */
package com.calbetia.roleplay.game;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.f_2;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.d_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import auth.PasswordRefreshWaiter;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.game.ui.AttachEdit;
import com.calbetia.roleplay.game.ui.PassThroughConstraintLayout;
import com.calbetia.roleplay.game.ui.dialog.DialogManager;
import com.calbetia.roleplay.game.ui.tab.Tab;
import com.calbetia.roleplay.launcher.MainActivity;
import com.calbetia.roleplay.launcher.util.CustomRecyclerView;
import com.calbetia.roleplay.launcher.util.LinearLayoutManagerWrapper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nvidia.devtech.NvEventQueueActivity;

import common.RefreshCallback;

import app.dialog.DialogButtonListener;
import app.dispatch.TaskRunnable;
import app.dialog.DialogListAdapter;

import app.game.CrashReporter;
import app.game.JoinCredentials;
import app.game.GameJoinUtils;
import app.game.LiveStreamStatus;
import app.game.LobbySkinLoader;
import app.game.VoiceAudioRoute;

import app.hud.AttachEditClickListener;
import app.hud.ChatMessageRunnable;
import app.hud.ChatPanel;
import app.hud.ChatPanelRunnable;
import app.hud.DeathRowPanel;
import app.hud.KurdishTransliterator;
import app.hud.DismissTask;
import app.hud.InputEndListener;
import app.hud.LoadingScreen;
import app.hud.StatusUpdateTask;
import app.hud.TouchListener;

import listeners.RowClickHandler;

import scoreboard.PlayerStat;
import app.players.PlayerAdapter;

import select.RowSelectHandler;

import state.BooleanStateTask;

import app.listeners.NicknameWatcher;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Implements InputEndListener so the chat input can hand finished text to OnInputEnd, which passes
 * it to native code as UTF-8 bytes.
 */
public class SAMP extends GTASA implements InputEndListener {
    private static final String TAG = "SAMP";
    /**
     * Chat panel created in onCreate. It stays null when onCreate returns early on abortGameStart,
     * which is why onResume, setRadialOverlayActive and the voice code check it for null.
     */
    private ChatPanel mKeyboard;
    /**
     * Created lazily by showDialog the first time the dialog id it handles arrives; null until
     * then.
     */
    private DeathRowPanel mDeathSession;
    private LoadingScreen mLoadingScreen;
    private AttachEdit mAttachEdit;
    /**
     * Player list window built in onCreate. The tab methods below use it without a null check, so
     * they depend on onCreate having completed.
     */
    private Tab mTab = null;
    private LayoutAwarePopupWindow mHeightProvider;
    /**
     * Assigned only after every helper has been built in onCreate, so getInstance returns null
     * before that point and on a start aborted by abortGameStart.
     */
    private static SAMP instance;
    /**
     * Set as the very first step of onCreate, before super.onCreate and before the abortGameStart
     * check, so it is non-null even when instance is not.
     */
    public static Activity activity;
    private DialogManager mDialog;
    public android.app.Activity activity2;
    /**
     * Written only through setKeyboardVisible; nothing in this class reads it.
     */
    private boolean hudKeyboardVisible = false;

    public static SAMP getInstance() {
        return instance;
    }

    /** Static accessors for the helper tasks that act on this activity. */
    public static AttachEdit attachEditOf(SAMP samp) {
        return samp.mAttachEdit;
    }

    public static DialogManager dialogManagerOf(SAMP samp) {
        return samp.mDialog;
    }

    public static ChatPanel getOverlay(SAMP samp) {
        return samp.mKeyboard;
    }

    /**
     * Clears the flag that onAuthDialogAboutToShow sets when a server dialog is about to be shown.
     */
    public static void clearDialogVisible(SAMP samp) {
        samp.hudDialogVisible = false;
    }

    public static void setKeyboardVisible(SAMP samp, boolean hudKeyboardVisible) {
        samp.hudKeyboardVisible = hudKeyboardVisible;
    }

    /**
     * While active, the chat overlay passes touches through to the game and blocks touches on the
     * chat. Any open chat input is hidden and the chat box is dimmed. On deactivate the touch mode
     * and the saved alpha are restored. Both branches run on the UI thread and do nothing if the
     * chat panel has not been built.
     */
    public void setRadialOverlayActive(final boolean active) {
        runOnUiThread(() -> {
            if (mKeyboard == null) return;
            ConstraintLayout root = mKeyboard.overlayLayout;
            View inputRoot = mKeyboard.inputLayout;
            float fallback = mKeyboard.chatAlpha;
            View chatBox = mKeyboard.chatBox;
            if (active) {
                // Saves the alpha shown before dimming so the deactivate branch can put it back;
                // chatAlpha is the fallback when there is no chat box.
                mKeyboard.defaultAlpha = chatBox != null ? chatBox.getAlpha() : fallback;
                if (inputRoot != null && inputRoot.getVisibility() == View.VISIBLE) {
                    mKeyboard.hideInput();
                }
                if (root instanceof PassThroughConstraintLayout) {
                    ((PassThroughConstraintLayout) root).setPassThrough(true);
                    ((PassThroughConstraintLayout) root).setAllowChatTouches(false);
                }
                if (chatBox != null) {
                    // Dims to at most 0.40 and never brightens. For example, a saved alpha of 0.8
                    // gives 0.40, and a saved alpha of 0.25 stays 0.25. A non-positive saved alpha
                    // is replaced by chatAlpha before the cap is applied.
                    float a = mKeyboard.defaultAlpha > 0f ? mKeyboard.defaultAlpha : fallback;
                    chatBox.setAlpha(Math.min(a, 0.40f));
                }
            } else {
                if (root instanceof PassThroughConstraintLayout) {
                    // Touches pass through only when the chat input is hidden, so an open input
                    // field keeps receiving taps after the overlay closes.
                    boolean inputVisible = inputRoot != null && inputRoot.getVisibility() == View.VISIBLE;
                    ((PassThroughConstraintLayout) root).setPassThrough(!inputVisible);
                    ((PassThroughConstraintLayout) root).setAllowChatTouches(true);
                }
                if (chatBox != null) {
                    // Restores the saved alpha, or chatAlpha when the saved value is zero or
                    // negative.
                    chatBox.setAlpha(mKeyboard.defaultAlpha > 0f ? mKeyboard.defaultAlpha : fallback);
                }
            }
        });
    }

    public void onHeightChanged(int height, int heightDiff) {
    }

    /**
     * Set by onAuthDialogAboutToShow and cleared by clearDialogVisible.
     */
    private boolean hudDialogVisible = false;

    public void showEditObject() {
        runOnUiThread(() -> {
            // The editing flag is changed together with the layout visibility, so code that reads
            // mAttachEdit.editing sees the same state as the screen.
            mAttachEdit.editing = true;
            GameJoinUtils.showView(mAttachEdit.mainLayout);
        });
    }

    public void hideEditObject() {
        runOnUiThread(() -> {
            mAttachEdit.editing = false;
            GameJoinUtils.hideView(mAttachEdit.mainLayout);
        });
    }

    /** Called before a dialog is shown; lets the loading screen step aside. */
    public void onAuthDialogAboutToShow(int dialogId, int style, String text) {
        // Called directly from showDialog on the UI thread. It marks a dialog as visible, then
        // cancels the loading screen if it is still up and not already leaving. Setting cancelled
        // before queuing DismissTask means repeated calls queue only one dismissal.
        hudDialogVisible = true;
        if (mLoadingScreen != null && !mLoadingScreen.finishing && !mLoadingScreen.cancelled) {
            mLoadingScreen.cancelled = true;
            mLoadingScreen.activity.runOnUiThread(new DismissTask(mLoadingScreen, 2));
        }
    }

    /** Show the loading screen over the game. */
    public void showLoadingScreen() {
        // Restarts the loading screen UI and resets its text to the initial connecting status; it
        // does nothing if the loading screen was never built.
        runOnUiThread(() -> {
            if (mLoadingScreen != null) {
                mLoadingScreen.restartUI();
                mLoadingScreen.updateStatus("Connecting to server...", "Please wait");
            }
        });
    }

    public void yieldLoadingForAuth() {
        // Uses the same guard as onAuthDialogAboutToShow but always runs on the UI thread and
        // leaves hudDialogVisible unchanged.
        runOnUiThread(() -> {
            if (mLoadingScreen != null && !mLoadingScreen.finishing && !mLoadingScreen.cancelled) {
                mLoadingScreen.cancelled = true;
                mLoadingScreen.activity.runOnUiThread(new DismissTask(mLoadingScreen, 2));
            }
        });
    }

    public DeathRowPanel getDeathSessionScreen() {
        return mDeathSession;
    }

    public ChatPanel getKeyboard() {
        return mKeyboard;
    }

    public void hideLoadingScreen() {
        runOnUiThread(() -> {
            LoadingScreen loading = mLoadingScreen;
            // Dismisses only once, and never while statusLocked is set. setLoadingFatal and a
            // failed password refresh set that flag so their error message stays on screen.
            if (loading != null && !loading.finishing && !loading.statusLocked) {
                // Marks the screen as finishing and clears the cancel, busy and counter state, so
                // later cancel or yield calls skip it.
                loading.finishing = true;
                loading.cancelled = false;
                loading.busy.set(false);
                loading.counter.set(0);
                LiveStreamStatus.reset();
                // Removes any pending hideTask before queuing the dismissal, so a delayed hide
                // cannot run again after this one.
                loading.mainHandler.removeCallbacks(loading.hideTask);
                loading.activity.runOnUiThread(new DismissTask(loading, 0));
            }
            // Hides the system UI and schedules the microphone prompt even when the loading screen
            // was not dismissed in this call.
            hideSystemUI();
            // Ask for the microphone a while after the game becomes visible
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // The delayed check skips the permission prompt if the activity started finishing
                // during the 8000 ms wait.
                if (isFinishing()) {
                    return;
                }
                requestMicPermissionIfNeeded();
            }, 8000L);
        });
    }

    /**
     * Rebuilds the tab view from the current player list: count text, a fresh adapter, the header
     * title and an empty filter. It then shows the window and schedules one refreshTask 400 ms
     * later.
     */
    public void showTabWindow() {
        runOnUiThread(() -> {
            TextView playerCount = mTab.playerCountText;
            Runnable refreshTask = mTab.refreshTask;
            Handler handler = mTab.mainHandler;
            ArrayList players = mTab.players;
            playerCount.setText("Players: " + players.size());
            mTab.adapter = mTab.createAdapter(players);
            RecyclerView recycler = mTab.playerList;
            // Sets a new layout manager each time the window opens, using the NvEventQueueActivity
            // instance as context.
            recycler.setLayoutManager(new LinearLayoutManagerWrapper(NvEventQueueActivity.getInstance()));
            recycler.setAdapter(mTab.adapter);
            TextView header = mTab.serverNameView;
            if (header != null) {
                String title = mTab.headerTitle;
                if (title != null) {
                    header.setText(title);
                }
            }
            // An empty filter string resets any search left over from the last time the window was
            // open.
            mTab.filter("");
            mTab.mainLayout.findViewById(R.id.searchInput).setFocusable(true);
            GameJoinUtils.showView(mTab.mainLayout);
            mTab.refreshPending = false;
            // Any refresh already queued is removed before a new one is posted, so at most one
            // refreshTask is pending. refreshPending is true while it waits.
            handler.removeCallbacks(refreshTask);
            mTab.refreshPending = true;
            handler.postDelayed(refreshTask, 400L);
        });
    }

    public void hideKeyboard() {
        runOnUiThread(() -> mKeyboard.hideInput());
    }

    public void ToggleChat(boolean bool) {
        // Hands the panel a ChatPanelRunnable with code 6 for true and 7 for false, run at once on
        // the UI thread.
        runOnUiThread(() -> new ChatPanelRunnable(mKeyboard, bool ? 6 : 7).run());
    }

    public void ToggleChatInput(boolean bool) {
        runOnUiThread(() -> mKeyboard.setChatVisible(bool));
    }

    /**
     * Builds a line of the form name, colon, message, and colors only the name with the given
     * color. For example, nick "Max" with message "hi" gives "Max: hi" with the color span over
     * characters 0 to 3. A null nick or message becomes an empty string.
     */
    public void AddChatMessage(final String nick, final String message, final int color) {
        runOnUiThread(() -> {
            ChatPanel keyboard = mKeyboard;
            String name = nick == null ? "" : nick;
            String text = message == null ? "" : message;
            SpannableStringBuilder builder = new SpannableStringBuilder();
            int start = builder.length();
            builder.append(name);
            builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(": ");
            // The message text goes through parseColoredText with -1 as its starting color, so
            // color codes inside it become spans.
            builder.append(ChatPanel.parseColoredText(-1, text));
            keyboard.applyArabicFont(builder);
            // The finished text is handed to ChatMessageRunnable with code 1 through the panel's
            // own activity.
            keyboard.activity.runOnUiThread(new ChatMessageRunnable(keyboard, builder, 1));
        });
    }

    public void AddToChatInput(String text) {
        runOnUiThread(() -> {
            // Writes into the input field shared by all chat panels, then moves the cursor to the
            // end of the new text.
            ChatPanel.sharedInput.setText(text);
            int length = ChatPanel.sharedInput.getText().length();
            if (length >= 0) {
                ChatPanel.sharedInput.setSelection(length);
            }
        });
    }

    public void showKeyboard() {
        runOnUiThread(() -> {
            Log.d("AXL", "showKeyboard()");
            mKeyboard.showInput();
        });
    }

    public void showDialogKeyboard(EditText et) {
        // The EditText argument is not used; the work is done by UiStateTask with code 0.
        runOnUiThread(new UiStateTask(this, 0));
    }

    public void onKeyboardHiddenFromUi() {
        runOnUiThread(new UiStateTask(this, 1));
    }

    public void onDialogClosedFromUi() {
        runOnUiThread(new UiStateTask(this, 2));
    }

    /**
     * Appends one player row and overwrites headerTitle with the email argument, so the last call
     * sets the header. The adapter is told of the insert only while the tab is visible. Otherwise
     * showTabWindow later builds a fresh adapter from the full list.
     */
    public void setTabStat(final int Player, final String Name, final int Score, final int Ping, final String email) {
        runOnUiThread(() -> {
            ArrayList players = mTab.players;
            PlayerStat stat = new PlayerStat();
            stat.id = Player;
            stat.name = Name;
            stat.score = Score;
            stat.ping = Ping;
            players.add(stat);
            mTab.headerTitle = email;
            if (mTab.adapter != null) {
                View tabView = mTab.mainLayout;
                if (tabView != null && tabView.getVisibility() == View.VISIBLE) {
                    // The new row is always the last one. For example, after the third player is
                    // added the inserted position is 2.
                    mTab.adapter.notifyItemInserted(players.size() - 1);
                    TextView playerCount = mTab.playerCountText;
                    if (playerCount != null) {
                        playerCount.setText("Players: " + players.size());
                    }
                }
            }
        });
    }

    public void clearTabStat() {
        runOnUiThread(() -> {
            // Empties the shared player list; the adapter is told only if one has been created.
            mTab.players.clear();
            RecyclerView.Adapter<?> adapter = mTab.adapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void refreshTabWindow() {
        runOnUiThread(() -> {
            RecyclerView recycler = mTab.playerList;
            ArrayList players = mTab.players;
            View tabView = mTab.mainLayout;
            // Does nothing while the tab is hidden. Rows added in that time are shown by the next
            // showTabWindow.
            if (tabView != null && tabView.getVisibility() == View.VISIBLE) {
                TextView playerCount = mTab.playerCountText;
                if (playerCount != null) {
                    playerCount.setText("Players: " + players.size());
                }
                TextView header = mTab.serverNameView;
                if (header != null) {
                    String title = mTab.headerTitle;
                    if (title != null) {
                        header.setText(title);
                    }
                }
                // When the list already shows the current adapter, a new one is swapped in with
                // removeAndRecycleExistingViews false, so existing item views are not removed and
                // recycled.
                if (mTab.adapter != null && recycler.getAdapter() == mTab.adapter) {
                    PlayerAdapter adapter = mTab.createAdapter(players);
                    mTab.adapter = adapter;
                    recycler.swapAdapter(adapter, false);
                    return;
                }
                // When the list shows a different adapter or none, a new one is built and set in a
                // single step.
                recycler.setAdapter(mTab.adapter = mTab.createAdapter(players));
            }
        });
    }

    public void setPauseState(boolean paused) {
        // The pause flag is applied on the UI thread by BooleanStateTask with code 2.
        runOnUiThread(new BooleanStateTask(this, paused, 2));
    }

    public DialogManager getDialogManager() {
        return mDialog;
    }

    @Override
    public void onStart() {
        Log.i("SAMP", "**** onStart");
        super.onStart();
    }

    @Override
    public void onRestart() {
        Log.i("SAMP", "**** onRestart");
        super.onRestart();
    }

    @Override
    public void onResume() {
        Log.i("SAMP", "**** onResume");
        super.onResume();
        try {
            // When voice chat is on, speaker routing and voice priority are applied again after
            // resume. A failure here is swallowed so it cannot stop the resume.
            if (VoiceAudioRoute.voiceActive) {
                android.content.Context ctx = getApplicationContext();
                VoiceAudioRoute.appContext = ctx;
                if (ctx != null) {
                    VoiceAudioRoute.forceLoudspeaker(ctx);
                    VoiceAudioRoute.setGameVoicePriority(true);
                }
            }
        } catch (Throwable ignored) {
        }
        try {
            if (mKeyboard != null) {
                // The chat panel update with code 1 runs on its own named thread, not on the UI
                // thread.
                new Thread(new ChatPanelRunnable(mKeyboard, 1), "fx-ingame-update").start();
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onPause() {
        Log.i("SAMP", "**** onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.i("SAMP", "**** onDestroy");
        try {
            // Join status is reset and a clean exit is recorded before super.onDestroy; a failure
            // in either is ignored so teardown continues.
            LiveStreamStatus.reset();
        } catch (Throwable ignored) {
        }
        try {
            CrashReporter.markCleanExit(this);
        } catch (Throwable ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        Log.i("SAMP", "**** onStop");
        try {
            // A clean exit is recorded only when the activity is finishing, not when it only goes
            // to the background.
            if (isFinishing()) {
                CrashReporter.markCleanExit(this);
            }
        } catch (Throwable ignored) {
        }
        super.onStop();
    }

    @Override
    public void onUserLeaveHint() {
        try {
            // Marks that the game went to the background and opens the pause map, unless the
            // loading screen is showing.
            returnedFromBackground = true;
            if (mLoadingScreen == null || !mLoadingScreen.isShowing()) {
                openPauseMapForBackground();
            }
        } catch (Throwable ignored) {
        }
        try {
            CrashReporter.markCleanExit(this);
        } catch (Throwable ignored) {
        }
        super.onUserLeaveHint();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored Intent, so the getBackendJoin getters read the extras of the newest
        // launch.
        setIntent(intent);
        if (abortGameStart) {
            return;
        }
        // A new join Intent can restart the connection through applyJoinIntentAndReconnect, unless
        // startup was aborted.
        applyJoinIntentAndReconnect(intent);
    }

    public void prepareCleanExit() {
        try {
            CrashReporter.markCleanExit(this);
        } catch (Throwable ignored) {
        }
        try {
            // Turns off Crashlytics collection after recording the clean exit. Unlike exitGame, it
            // does not end the process.
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
        } catch (Throwable ignored) {
        }
        GameJoinUtils.logInfo("prepareCleanExit");
    }

    /**
     * Kills the process. Blocked while the loading screen is visible or a join is in progress.
     */
    public void exitGame() {
        try {
            // Exit is refused while the loading screen is visible.
            if (mLoadingScreen != null && mLoadingScreen.isShowing()) {
                GameJoinUtils.logWarn("exitGame BLOCKED — loading still visible");
                return;
            }
            boolean joining = LiveStreamStatus.active || LiveStreamStatus.joined;
            long st = LiveStreamStatus.elapsedMs();
            // Exit is also refused while a join is active or joined and less than 60000 ms have
            // passed. For example, at 30000 ms a toast is shown and the method returns; at 61000
            // ms it goes on to exit.
            if (joining && st < 60000L) {
                GameJoinUtils.logWarn("exitGame BLOCKED — join in progress elapsed=" + st);
                runOnUiThread(() -> {
                    try {
                        Toast.makeText(this, "Still joining \u2014 please wait", Toast.LENGTH_SHORT).show();
                    } catch (Throwable ignored) {
                    }
                });
                return;
            }
        } catch (Throwable ignored) {
        }
        try {
            CrashReporter.markCleanExit(this);
        } catch (Throwable ignored) {
        }
        try {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
        } catch (Throwable ignored) {
        }
        GameJoinUtils.logInfo("exitGame");
        try {
            // The process is killed after the clean exit has been recorded and Crashlytics turned
            // off; System.exit follows in case the kill does not end it.
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Throwable ignored) {
        }
        try {
            System.exit(0);
        } catch (Throwable ignored) {
        }
    }

    /** No pause map on focus change while the loading screen is visible. */
    @Override
    public boolean allowPauseMapOnFocusChange() {
        try {
            if (mLoadingScreen != null && mLoadingScreen.isShowing()) {
                return false;
            }
        } catch (Throwable ignored) {
        }
        return true;
    }

    /**
     * Returns to the lobby unless a join was launched/committed less than a minute ago.
     */
    public void cancelJoinAndReturnToLobby() {
        // elapsed stays 0 if reading the join clock throws, so in that case any join that is
        // joined or pending blocks the return.
        long elapsed = 0L;
        try {
            elapsed = LiveStreamStatus.elapsedMs();
        } catch (Throwable ignored) {
        }
        // For example, joinPending with 20000 ms elapsed blocks and shows a toast. The same state
        // at 70000 ms returns to the lobby.
        if (elapsed < 60000L && (LiveStreamStatus.joined || LiveStreamStatus.joinPending)) {
            GameJoinUtils.logWarn("cancelJoinAndReturnToLobby BLOCKED — join already launched/committed");
            runOnUiThread(() -> {
                try {
                    Toast.makeText(this, "Joining\u2026 please wait", Toast.LENGTH_SHORT).show();
                } catch (Throwable ignored) {
                }
            });
            return;
        }
        try {
            CrashReporter.markCleanExit(this);
        } catch (Throwable ignored) {
        }
        try {
            // The session counter is incremented before the reset, so work tied to the old counter
            // value can tell that its join was cancelled.
            LiveStreamStatus.sessionCounter.incrementAndGet();
            LiveStreamStatus.reset();
        } catch (Throwable ignored) {
        }
        GameJoinUtils.logInfo("cancelJoinAndReturnToLobby elapsed=" + elapsed);
        try {
            Intent intent = new Intent(this, MainActivity.class);
            // SINGLE_TOP with CLEAR_TOP brings an existing MainActivity forward and removes
            // activities above it. The join_cancelled extra tells the lobby the join was
            // abandoned.
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("join_cancelled", true);
            startActivity(intent);
            overridePendingTransition(0, 0);
        } catch (Throwable t) {
            Log.w(TAG, "return to lobby failed", t);
        }
        try {
            // Finishes and kills the process even if starting the lobby failed; this path does not
            // call System.exit.
            finish();
        } catch (Throwable ignored) {
        }
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Throwable ignored) {
        }
    }

    /** Voluntary return to the lobby. */
    public void returnToLobbyFromGame() {
        try {
            // The clean exit is recorded and join status reset on the calling thread. Only the
            // activity switch and the process kill run on the UI thread.
            CrashReporter.markCleanExit(this);
        } catch (Throwable ignored) {
        }
        try {
            LiveStreamStatus.reset();
        } catch (Throwable ignored) {
        }
        GameJoinUtils.logInfo("returnToLobbyFromGame");
        runOnUiThread(this::returnToLobbyNow);
    }

    private void returnToLobbyNow() {
        try {
            Intent intent = new Intent(this, MainActivity.class);
            // Unlike cancelJoinAndReturnToLobby, this adds NEW_TASK and the from_death_session
            // extra. It then calls System.exit after killProcess.
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("join_cancelled", true);
            intent.putExtra("from_death_session", true);
            startActivity(intent);
            overridePendingTransition(0, 0);
        } catch (Throwable t) {
            Log.w(TAG, "returnToLobbyFromGame startActivity failed", t);
        }
        try {
            finish();
        } catch (Throwable ignored) {
        }
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Throwable ignored) {
        }
        try {
            System.exit(0);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Persists the join extras and, if the loading screen is up and no fresh join is running, rejoins.
     */
    private void applyJoinIntentAndReconnect(Intent intent) {
        try {
            // The Intent is stored first, so rejoinFromBackend reads the new host, port and
            // password through the getters.
            persistJoinIntent(intent);
            // A join started less than 12000 ms ago with the loading screen up is left running.
            // For example, a join 5000 ms old is skipped, while one 15000 ms old is restarted.
            if (LiveStreamStatus.active && LiveStreamStatus.elapsedMs() < 12000L
                    && mLoadingScreen != null && mLoadingScreen.isShowing()) {
                GameJoinUtils.logInfo("applyJoinIntent skipped — join already in progress");
                return;
            }
            // If the loading screen exists but is hidden, the game is already running and no
            // rejoin happens. When mLoadingScreen is null, neither check applies and the rejoin
            // runs without restarting a UI.
            if (mLoadingScreen != null && !mLoadingScreen.isShowing()) {
                GameJoinUtils.logInfo("applyJoinIntent skipped — already in game");
                return;
            }
            if (mLoadingScreen != null) {
                mLoadingScreen.restartUI();
            }
            rejoinFromBackend();
            GameJoinUtils.logInfo("rejoinFromBackend called");
        } catch (Throwable t) {
            // Any failure is logged and written to the join trace with code "E", so a bad Intent
            // cannot crash onNewIntent.
            Log.w(TAG, "applyJoinIntentAndReconnect failed", t);
            GameJoinUtils.writeJoinTrace("E", "applyJoinIntentAndReconnect " + t.getMessage());
        }
    }

    public void addClientMessage(String message, int ntype) {
        // Posts the message and its type to the UI thread inside an f_2 task.
        runOnUiThread(new f_2(ntype, 2, this, message));
    }

    public String getBackendJoinHost() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                String host = intent.getStringExtra("server_host");
                // The Intent's server_host wins when it is non-blank; otherwise the stored backend
                // host is used. Both are passed through normalizeHost. Any exception gives "".
                if (host != null && !host.trim().isEmpty()) {
                    return GameJoinUtils.normalizeHost(host);
                }
            }
            return GameJoinUtils.normalizeHost(GameJoinUtils.getBackendHost(this));
        } catch (Throwable ignored) {
            return "";
        }
    }

    public String getBackendJoinPassword() {
        try {
            // Sources are tried in order: the cached credential, backend_join "w", the Intent's
            // server_password, then join_credential "p". The first non-empty value wins, but the
            // last source is returned even when empty.
            String cached = JoinCredentials.cachedPassword(this);
            if (!cached.isEmpty()) {
                return cached;
            }
            String stored = getApplicationContext().getSharedPreferences("backend_join", MODE_PRIVATE).getString("w", "");
            if (stored == null) {
                stored = "";
            }
            if (!stored.isEmpty()) {
                return stored;
            }
            Intent intent = getIntent();
            if (intent != null) {
                String pass = intent.getStringExtra("server_password");
                if (pass != null && !pass.isEmpty()) {
                    return pass;
                }
            }
            String credential = getApplicationContext().getSharedPreferences("join_credential", MODE_PRIVATE).getString("p", "");
            if (credential != null) {
                return credential;
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    public int getBackendJoinPort() {
        int port = 0;
        try {
            Intent intent = getIntent();
            if (intent != null) {
                int extraPort = intent.getIntExtra("server_port", 0);
                // A positive server_port extra wins. Otherwise the stored backend port is used,
                // and 0 is returned if that lookup throws.
                if (extraPort > 0) {
                    return extraPort;
                }
            }
            port = GameJoinUtils.getBackendPort(this);
        } catch (Throwable ignored) {
        }
        return port;
    }

    /** Server password refresh while the join screen is up. */
    public void requestJoinPasswordRefresh() {
        // The volatile flag keeps a second refresh from starting while one is running.
        // finishPasswordRefresh is the only place that clears it.
        if (joinPassRefreshInFlight) {
            Log.i(TAG, "join password refresh already running");
            return;
        }
        joinPassRefreshInFlight = true;
        runOnUiThread(() -> {
            if (mLoadingScreen != null) {
                mLoadingScreen.updateStatus("Refreshing join access...", "Please wait");
            }
        });
        Context app = getApplicationContext();
        new Thread(() -> {
            // The waiter gets the done flag and the lock. The worker waits on the lock for at most
            // 8000 ms, then reads done[0] after a notify, a timeout or an interrupt.
            boolean[] done = {false};
            Object lock = new Object();
            try {
                JoinCredentials.refresh(app, new PasswordRefreshWaiter(this, app, done, lock), true, false);
                // Wait up to 8 seconds for the refresh callback
                synchronized (lock) {
                    try {
                        lock.wait(8000L);
                    } catch (InterruptedException ignored) {
                    }
                }
            } catch (Throwable t) {
                Log.e(TAG, "requestJoinPasswordRefresh", t);
            }
            // ok is false when the refresh threw, timed out or was interrupted before done[0] was
            // set. Either way the result goes to finishPasswordRefresh on the UI thread.
            boolean ok = done[0];
            runOnUiThread(() -> finishPasswordRefresh(ok));
        }, "JoinPassRefresh").start();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Both activity fields are set before super.onCreate. instance is set only after every
        // helper below exists.
        activity2 = activity = this;
        Log.i(TAG, "**** onCreate");
        GameJoinUtils.logJoinState(this, "SAMP onCreate");
        super.onCreate(bundle);
        // When the parent class aborts startup, no helpers are built, so mKeyboard, mDialog, mTab
        // and the others stay null.
        if (abortGameStart) {
            return;
        }

        // acquiring needed widgets
        mKeyboard = new ChatPanel(this);
        this.mDialog = new DialogManager(this);
        AttachEdit edit = new AttachEdit();
        // A slot index of -1 with attach index 0 is the editor's starting selection before any
        // object is chosen.
        edit.slotIndex = -1;
        edit.attachIndex = 0;
        // One touch listener is shared by the left and right buttons. Each click listener below
        // gets a distinct index from 0 to 8 for save, exit and the seven axis panels.
        TouchListener touchListener = new TouchListener(0, edit);
        edit.game = this;
        // The editor layout is added full screen (-1 is MATCH_PARENT) before the findViewById
        // calls, which would otherwise not find its views.
        addContentView((ConstraintLayout) getLayoutInflater().inflate(R.layout.attachedit, null),
                new ConstraintLayout.LayoutParams(-1, -1));
        (edit.leftButton = (Button) findViewById(R.id.attach_left_butt)).setOnTouchListener(touchListener);
        ((Button) findViewById(R.id.attach_right_button)).setOnTouchListener(touchListener);
        ((Button) findViewById(R.id.attach_save_butt)).setOnClickListener(new AttachEditClickListener(edit, 0));
        ((Button) findViewById(R.id.attach_exit_butt)).setOnClickListener(new AttachEditClickListener(edit, 1));
        (edit.leftRightLayout = (ConstraintLayout) findViewById(R.id.attach_leftright))
                .setOnClickListener(new AttachEditClickListener(edit, 2));
        (edit.topBottomLayout = (ConstraintLayout) findViewById(R.id.attach_topbott))
                .setOnClickListener(new AttachEditClickListener(edit, 3));
        (edit.pushPullLayout = (ConstraintLayout) findViewById(R.id.attach_pushpull))
                .setOnClickListener(new AttachEditClickListener(edit, 4));
        (edit.scaleLayout = (ConstraintLayout) findViewById(R.id.attach_scale))
                .setOnClickListener(new AttachEditClickListener(edit, 5));
        (edit.rotXLayout = (ConstraintLayout) findViewById(R.id.attach_rotX))
                .setOnClickListener(new AttachEditClickListener(edit, 6));
        (edit.rotYLayout = (ConstraintLayout) findViewById(R.id.attach_rotY))
                .setOnClickListener(new AttachEditClickListener(edit, 7));
        (edit.rotZLayout = (ConstraintLayout) findViewById(R.id.attach_rotZ))
                .setOnClickListener(new AttachEditClickListener(edit, 8));
        ConstraintLayout mainLayout = edit.mainLayout = (ConstraintLayout) findViewById(R.id.attach_main_layot);
        edit.editing = false;
        // The editor starts hidden with editing false, until showEditObject is called.
        GameJoinUtils.hideView(mainLayout);
        mAttachEdit = edit;
        // The loading screen and tab are built after the editor and before instance is set, so
        // getInstance never returns an activity without them.
        mLoadingScreen = new LoadingScreen(this);
        mTab = new Tab(this);

        instance = this;
        // The join password starts refreshing in the background before native initialization; its
        // result comes back through RefreshCallback.
        refreshJoinPasswordForBoot();
        try {
            CrashReporter.heartbeat(this);
        } catch (Throwable ignored) {
        }
        try {
            // If the native library is missing, the UnsatisfiedLinkError is logged and
            // persistJoinIntent is skipped too, since it follows in the same try.
            initializeSAMP();
            persistJoinIntent(getIntent());
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, e.getMessage());
        }
        if (mKeyboard != null) {
            // Voice mic and listen state are applied with false at startup.
            mKeyboard.applyVoiceMic(false);
            mKeyboard.applyVoiceListen(false);
        }
        // Nudge the join graphics a few times while the loading screen stays up
        android.os.Handler h = new android.os.Handler(android.os.Looper.getMainLooper());
        // Three delayed nudges run at 12000, 22000 and 40000 ms. Each fires only if the activity
        // is not finishing and the loading screen is still up.
        h.postDelayed(() -> {
            if (!isFinishing() && mLoadingScreen != null && mLoadingScreen.isShowing()) {
                nudgeJoinGraphics();
            }
        }, 12000L);
        h.postDelayed(() -> {
            if (!isFinishing() && mLoadingScreen != null && mLoadingScreen.isShowing()) {
                nudgeJoinGraphics();
            }
        }, 22000L);
        h.postDelayed(() -> {
            if (!isFinishing() && mLoadingScreen != null && mLoadingScreen.isShowing()) {
                nudgeJoinGraphics();
            }
        }, 40000L);
    }

    /** Asks for RECORD_AUDIO if it has not been granted yet. */
    private void requestMicPermissionIfNeeded() {
        try {
            // Returns at once if RECORD_AUDIO is already granted. Otherwise the request uses code
            // 4403, which onRequestPermissionsResult matches.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED) {
                return;
            }
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    4403);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the result for the microphone request is handled. The mic and listen application at
        // the end runs whether or not the permission was granted.
        if (requestCode == 4403) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    // When granted, voice is turned on using the saved mic_on and listen_on
                    // settings, both true when never saved.
                    android.content.SharedPreferences p = getSharedPreferences("voice_chat", MODE_PRIVATE);
                    VoiceAudioRoute.setVoiceActive(
                            this,
                            p.getBoolean("mic_on", true),
                            p.getBoolean("listen_on", true));
                } catch (Throwable ignored) {
                }
                try {
                    retryVoiceRecord();
                    ChatPanel kb = mKeyboard;
                    if (kb != null) {
                        try {
                            SAMP game = SAMP.getInstance();
                            if (game != null) {
                                game.retryVoiceRecord();
                            }
                        } catch (Throwable ignored2) {
                        }
                        // If the panel's mic was off, it is switched on and applied with true; if
                        // already on, it is applied with false.
                        if (!kb.micOn) {
                            kb.micOn = true;
                            kb.applyVoiceMic(true);
                        } else {
                            kb.applyVoiceMic(false);
                        }
                        kb.applyVoiceListen(false);
                    }
                } catch (Throwable ignored) {
                }
            }
            if (mKeyboard != null) {
                mKeyboard.applyVoiceMic(false);
                mKeyboard.applyVoiceListen(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Loading / pre-join must not fall back to game pause map or lobby while join is in flight.
        try {
            // Back is ignored while the loading screen is visible, or while a join is active but
            // not yet joined. In those cases neither super nor the native handler runs.
            if (mLoadingScreen != null && mLoadingScreen.isShowing()) {
                GameJoinUtils.logWarn("onBackPressed ignored — loading visible");
                return;
            }
            if (LiveStreamStatus.active && !LiveStreamStatus.joined) {
                return;
            }
        } catch (Throwable ignored) {
        }
        super.onBackPressed();
        onEventBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // Returning true consumes BACK while the loading screen is visible, so the native
                // handler is not called.
                if (mLoadingScreen != null && mLoadingScreen.isShowing()) {
                    return true;
                }
            } catch (Throwable ignored) {
            }
            // Otherwise BACK reaches the native handler before the normal key handling.
            onEventBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void OnInputEnd(String ret) {
        // Null input is sent as an empty array. Text is encoded as UTF-8, so "é" becomes two
        // bytes.
        byte[] data = ret == null ? new byte[0] : ret.getBytes(StandardCharsets.UTF_8);
        try {
            onInputEnd(data);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void onLobbyCharacterCaptured(byte[] pixels, int width, int height, int offsetX, int offsetY, int scale) {
        // The pixels are copied before the thread starts, so the caller may reuse its buffer. A
        // scale of zero or less is saved as 1.
        byte[] copy = pixels != null ? (byte[]) pixels.clone() : null;
        int safeScale = scale <= 0 ? 1 : scale;
        new Thread(() -> {
            try {
                GameJoinUtils.saveRgbaCapture(getApplicationContext(), copy, width, height, offsetX, offsetY, safeScale);
            } catch (Throwable t) {
                Log.w(TAG, "lobby capture save failed", t);
            }
        }, "lobby-capture").start();
    }

    public void onLobbySkinId(int skinId) {
        try {
            // The skin id is saved on the calling thread; failures are only logged.
            LobbySkinLoader.saveSkinId(getApplicationContext(), skinId);
        } catch (Throwable t) {
            Log.w(TAG, "lobby skin id save failed", t);
        }
    }

    @Override
    public native void onEventBackPressed();

    private native void onInputEnd(byte[] data);

    /** Answers the engine's dialog: response 1 (first button) or 0, the list row, the text as UTF-8. */
    public native void sendDialogResponse(int dialogId, int response, int listItem, byte[] input);

    public void setLoadingStatus(String status, String substatus) {
        runOnUiThread(() -> {
            // Updates only the status text; the loading screen is not shown or hidden here.
            if (mLoadingScreen != null) {
                mLoadingScreen.updateStatus(status, substatus);
            }
        });
    }

    public void setLoadingStatus(String status) {
        runOnUiThread(() -> {
            if (mLoadingScreen != null) {
                mLoadingScreen.updateStatus(status, null);
            }
        });
    }

    public void setLoadingFatal(String status, String detail) {
        runOnUiThread(() -> {
            LoadingScreen loading = mLoadingScreen;
            if (loading != null) {
                // Locks the status so hideLoadingScreen will not dismiss the error. The fatal text
                // is recorded in LiveStreamStatus and shown by StatusUpdateTask with code 0.
                loading.statusLocked = true;
                LiveStreamStatus.recordFatal(status, detail);
                Activity host = loading.activity;
                if (host != null) {
                    host.runOnUiThread(new StatusUpdateTask(loading, status, detail, 0));
                }
            }
        });
    }

    /**
     * Caption, body and button texts are decoded from UTF-8 on the calling thread. The rest runs
     * on the UI thread: one dialog id goes to the death row panel, and every other id fills
     * DialogManager's views according to its style.
     */
    public void showDialog(int dialogId, int style, byte[] caption, byte[] info, byte[] button1, byte[] button2) {
        // Decode the bytes into Strings here
        String sCaption = new String(caption, StandardCharsets.UTF_8);
        String sInfo = new String(info, StandardCharsets.UTF_8);
        String sButton1 = new String(button1, StandardCharsets.UTF_8);
        String sButton2 = new String(button2, StandardCharsets.UTF_8);

        runOnUiThread(() -> {
            // This dialog id skips DialogManager entirely. Any open dialog is dismissed, and the
            // body text goes to the death row panel through a d_2 task.
            if (dialogId == 9210) {
                if (mDeathSession == null) mDeathSession = new DeathRowPanel(SAMP.this);
                if (mDialog != null) {
                    try {
                        mDialog.dismiss();
                    } catch (Throwable ignored) {
                    }
                }
                mDeathSession.deathRowId = dialogId;
                mDeathSession.closing = false;
                mDeathSession.activity.runOnUiThread(
                        new d_2(mDeathSession, 8, sInfo));
                return;
            }
            DialogManager dialog = SAMP.this.mDialog;
            // Marks the dialog as showing, then fills its fields with the transliterated texts
            // before any view is updated.
            dialog.showing = true;
            SAMP owner = dialog.activity;
            dialog.dialogId = dialogId;
            dialog.style = style;
            dialog.title = KurdishTransliterator.transliterate(sCaption);
            dialog.info = KurdishTransliterator.transliterate(sInfo);
            dialog.button1 = KurdishTransliterator.transliterate(sButton1);
            dialog.button2 = KurdishTransliterator.transliterate(sButton2);
            View messageLayout = dialog.messageLayout;
            ConstraintLayout.LayoutParams messageParams = (ConstraintLayout.LayoutParams) messageLayout.getLayoutParams();
            messageParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            messageLayout.setLayoutParams(messageParams);
            View root = dialog.rootView;
            FrameLayout.LayoutParams rootParams = (FrameLayout.LayoutParams) root.getLayoutParams();
            rootParams.gravity = Gravity.CENTER;
            root.setLayoutParams(rootParams);
            // Tells this activity a dialog is coming, which sets hudDialogVisible and cancels the
            // loading screen if it is up.
            owner.onAuthDialogAboutToShow(dialogId, style, dialog.title);
            // Keep the dialog above the game surface
            root.setElevation(20000.0F);
            root.setTranslationZ(20000.0F);
            root.bringToFront();
            CustomRecyclerView listView = dialog.listView;
            View listLayout = dialog.listLayout;
            TextView inputField = dialog.inputField;
            ArrayList rows = dialog.rows;
            // Hides the soft keyboard of whatever view has focus before the new dialog's fields
            // are reset.
            if (owner.getCurrentFocus() != null) {
                ((InputMethodManager) owner.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(owner.getCurrentFocus().getWindowToken(), 0);
                System.out.println("[loadDialog] closed input");
            }
            // Rows, input text, selection and the four column widths are cleared so nothing
            // carries over from the previous dialog.
            rows.clear();
            inputField.setText("");
            dialog.selectedItem = -1;
            dialog.selectedText = "";
            int[] widths = dialog.columnWidths;
            widths[0] = 0;
            widths[1] = 0;
            widths[2] = 0;
            widths[3] = 0;
            TextView[] headerCells = dialog.columnLabels;
            int currentStyle = dialog.style;
            View headerRow = dialog.headerRow;
            View inputLayout = dialog.inputLayout;
            // Styles 0, 1 and 3 show the message; 1 and 3 also show the input field, each with its
            // own input type. Styles 2, 4 and 5 show the list; only 5 shows the header row. Any
            // other style leaves the visibilities unchanged.
            if (currentStyle == 0) {
                messageLayout.setVisibility(View.VISIBLE);
                inputLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
            } else if (currentStyle == 1) {
                messageLayout.setVisibility(View.VISIBLE);
                inputLayout.setVisibility(View.VISIBLE);
                inputField.setInputType(524353);
                listLayout.setVisibility(View.GONE);
            } else if (currentStyle == 2) {
                messageLayout.setVisibility(View.GONE);
                inputLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                headerRow.setVisibility(View.GONE);
            } else if (currentStyle == 3) {
                messageLayout.setVisibility(View.VISIBLE);
                inputLayout.setVisibility(View.VISIBLE);
                inputField.setInputType(524417);
                listLayout.setVisibility(View.GONE);
            } else if (currentStyle == 4) {
                messageLayout.setVisibility(View.GONE);
                inputLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                headerRow.setVisibility(View.GONE);
            } else if (currentStyle == 5) {
                messageLayout.setVisibility(View.GONE);
                inputLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                headerRow.setVisibility(View.VISIBLE);
            }
            dialog.titleText.setText(GameJoinUtils.formatColors(dialog.title));
            int listStyle = dialog.style;
            // Only styles other than 0, 1 and 3 build list rows. Among them, every style except 2
            // first collapses each run of tabs to one tab, so "a\t\t\tb" becomes "a\tb".
            if (listStyle != 0 && listStyle != 1 && listStyle != 3) {
                if (listStyle != 2) {
                    // Collapse runs of tabs into a single column separator
                    StringBuilder collapsed = new StringBuilder(dialog.info);
                    for (int i = 0; i < collapsed.length(); i++) {
                        if (collapsed.charAt(i) == '\t' && i < collapsed.length() - 1) {
                            while (i + 1 < collapsed.length() && collapsed.charAt(i + 1) == '\t') {
                                collapsed.deleteCharAt(i + 1);
                            }
                        }
                    }
                    dialog.info = collapsed.toString();
                }
                dialog.selectedItem = 0;
                // Each line of the body becomes one list entry.
                String[] lines = dialog.info.split("\n");
                for (int i = 0; i < lines.length; i++) {
                    // For style 5 the first line holds the headers. At most four columns are
                    // shown; spare header cells are hidden.
                    if (i == 0 && dialog.style == 5) {
                        // First line of a tablist with headers holds the column titles
                        String[] columns = lines[i].split("\t");
                        int columnCount = columns.length;
                        if (columnCount > 4) {
                            columnCount = 4;
                        }
                        for (int col = 0; col < 4; col++) {
                            if (columnCount <= col) {
                                headerCells[col].setVisibility(View.GONE);
                            } else {
                                headerCells[col].setVisibility(View.VISIBLE);
                                // Each header width is the measured width of the color-formatted
                                // title plus the UI scale value.
                                dialog.columnWidths[col] = GameJoinUtils.measureTextWidth(
                                        GameJoinUtils.formatColors(columns[col]).toString(), headerCells[col].getPaint())
                                        + (int) GameJoinUtils.getUiScale(owner);
                                headerCells[col].setText(GameJoinUtils.formatColors(columns[col]));
                            }
                        }
                    } else {
                        if (i == 1 && dialog.style == 5 || i == 0) {
                            // Preselect the first row, without {RRGGBB} color codes
                            String line = lines[i];
                            StringBuilder plain = new StringBuilder();
                            for (int pos = 0; pos < line.length(); pos++) {
                                int end;
                                // Removes color codes of the form {RRGGBB} by jumping past the
                                // closing brace seven characters on; "{FF0000}Red" becomes "Red".
                                if (line.charAt(pos) == '{' && (end = pos + 7) < line.length() && line.charAt(end) == '}') {
                                    pos = end;
                                } else {
                                    plain.append(line.charAt(pos));
                                }
                            }
                            String selected = plain.toString();
                            int rowStyle = dialog.style;
                            if (rowStyle == 5 || rowStyle == 4) {
                                // For the tab-list styles, only the first column becomes the
                                // selected text.
                                selected = selected.split("\t")[0];
                            }
                            dialog.selectedText = selected;
                        }
                        // Rows keep their color codes; only selectedText is stripped.
                        rows.add(lines[i]);
                    }
                }
            } else {
                // Message and input styles show the color-formatted body.
                dialog.messageText.setText(GameJoinUtils.formatColors(dialog.info));
            }
            View positive = dialog.positiveButton;
            positive.setVisibility(View.VISIBLE);
            View negative = dialog.negativeButton;
            negative.setVisibility(View.VISIBLE);
            dialog.positiveText.setText(dialog.button1);
            dialog.negativeText.setText(dialog.button2);
            positive.setOnClickListener(new DialogButtonListener(dialog, 0));
            // An empty second button label hides the negative button, which then gets no click
            // listener.
            if (dialog.button2.length() == 0) {
                negative.setVisibility(View.GONE);
            } else {
                negative.setOnClickListener(new DialogButtonListener(dialog, 1));
            }
            inputField.addTextChangedListener(new NicknameWatcher(1, dialog));
            // Change animations are turned off so updating a row does not cross-fade it.
            SimpleItemAnimator itemAnimator = (SimpleItemAnimator) listView.getItemAnimator();
            if (itemAnimator != null) {
                itemAnimator.setSupportsChangeAnimations(false);
                listView.setItemAnimator(itemAnimator);
            }
            listView.setLayoutManager(new LinearLayoutManager(owner));
            Animation rowInAnim = dialog.rowInAnim;
            Animation rowOutAnim = dialog.rowOutAnim;
            Animation rowClickAnim = dialog.clickAnimation;
            int adapterStyle = dialog.style;
            // The last argument is true for styles 4 and 5, the tab-separated lists.
            listView.setAdapter(dialog.adapter = new DialogListAdapter(rows, owner, rowInAnim, rowOutAnim,
                    rowClickAnim, adapterStyle == 4 || adapterStyle == 5));
            DialogListAdapter adapter = dialog.adapter;
            adapter.onRowClick = new RowClickHandler(21, dialog);
            adapter.onRowSelect = new RowSelectHandler(dialog);
            ConstraintLayout.LayoutParams listParams = (ConstraintLayout.LayoutParams) listLayout.getLayoutParams();
            // The list area, header row and list view all wrap their content, so the dialog width
            // follows the text.
            listParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            listLayout.setLayoutParams(listParams);
            View headerLayout = dialog.headerRow;
            ConstraintLayout.LayoutParams headerParams = (ConstraintLayout.LayoutParams) headerLayout.getLayoutParams();
            headerParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            headerLayout.setLayoutParams(headerParams);
            ConstraintLayout.LayoutParams listViewParams = (ConstraintLayout.LayoutParams) listView.getLayoutParams();
            listViewParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            listView.setLayoutParams(listViewParams);
            // TaskRunnable with code 26 runs later on the UI thread, after this block has shown
            // the dialog and brought it to the front.
            dialog.container.post(new TaskRunnable(26, dialog));
            GameJoinUtils.showView(root);
            root.bringToFront();
        });
    }

    public native void reloadHudButtons();

    public native void reloadModTextures();

    public native boolean isVoiceMicEnabled();

    public native void setVoiceMicEnabled(boolean enabled);

    public native boolean isVoiceListenEnabled();

    public native void setVoiceListenEnabled(boolean enabled);

    public native void retryVoiceRecord();

    private native void initializeSAMP();

    private native void rejoinFromBackend();

    private void persistJoinIntent(Intent intent) {
        try {
            if (intent != null) {
                String host = intent.getStringExtra("server_host");
                int port = intent.getIntExtra("server_port", 0);
                String pass = intent.getStringExtra("server_password");
                // The host, port and password are stored only when the host is non-blank and the
                // port is positive; a missing password is stored as "".
                if (host != null && !host.trim().isEmpty() && port > 0) {
                    GameJoinUtils.storeBackendJoin(
                            this,
                            host.trim(),
                            port,
                            pass == null ? "" : pass);
                }
            }
            // The stored host is stripped from settings even when the Intent had nothing to store.
            GameJoinUtils.stripHostFromSettings();
        } catch (Throwable t) {
            Log.w(TAG, "persistJoinIntent failed", t);
        }
    }

    void refreshJoinPasswordForBoot() {
        Context app = getApplicationContext();
        new Thread(() -> {
            try {
                // Refreshes the join password on a background thread at boot; the result goes to
                // RefreshCallback with code 12.
                JoinCredentials.refresh(app, new RefreshCallback(this, 12, app), true, false);
            } catch (Throwable t) {
                Log.w(TAG, "refreshJoinPasswordForBoot", t);
            }
        }, "JoinPassBoot").start();
    }

    /**
     * Written from background threads and read on the UI thread, hence volatile.
     */
    private volatile boolean joinPassRefreshInFlight = false;

    void finishPasswordRefresh(boolean ok) {
        // The flag is cleared before the isFinishing check, so a refresh can be requested again
        // even on a finishing activity.
        joinPassRefreshInFlight = false;
        if (isFinishing()) {
            return;
        }
        if (ok) {
            if (mLoadingScreen != null) {
                mLoadingScreen.updateStatus("Connecting to server...", "Password refreshed");
            }
            try {
                // Only reconnect if no join is already running.
                if (LiveStreamStatus.active || LiveStreamStatus.joined) {
                    Log.i(TAG, "password refreshed — keep current join");
                } else {
                    rejoinFromBackend();
                }
            } catch (Throwable t) {
                Log.e(TAG, "rejoin after password refresh", t);
            }
            return;
        }
        // Never call native rejoin when the password could not be refreshed.
        LoadingScreen loading = mLoadingScreen;
        if (loading != null) {
            // On failure, the status is locked and the expiry message recorded, so
            // hideLoadingScreen cannot hide it and no rejoin is attempted.
            loading.statusLocked = true;
            LiveStreamStatus.recordFatal("Join access expired", "Tap START once to get a fresh password");
            Activity host = loading.activity;
            if (host != null) {
                host.runOnUiThread(new StatusUpdateTask(loading, "Join access expired",
                        "Tap START once to get a fresh password", 0));
            }
        }
    }
}
