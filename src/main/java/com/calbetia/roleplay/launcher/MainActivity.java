/*
 * Hosts the launcher's main screen. onCreate sends users without a valid local session to
 * AuthActivity and finishes. Otherwise it locks landscape, inflates activity_main, posts a 2.5 s
 * grace timer and starts an update check whose callback receives the same handler and timer.
 * Download, file-tamper, join-aborted and join-cancelled requests arrive as boolean intent extras
 * that each handler removes once it acts on them, so rereading the current intent later does not
 * act on them twice. Fragment swaps all target the fragmentContainer view.
 */
package com.calbetia.roleplay.launcher;

import app.dispatch.TaskRunnable;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.d_2;
import androidx.recyclerview.widget.RecyclerView;

import app.errors.ErrorCallback;

import com.calbetia.roleplay.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.launcher.callbacks.MainActionRunnable;

import app.fragments.HomeFragment;
import app.fragments.InventoryFragment;
import app.fragments.ServerListFragment;
import app.fragments.FavoritesFragment;
import app.fragments.SettingsFragment;

import app.game.AppUpdateChecker;
import app.game.LaunchParcel;
import app.game.LiveStreamStatus;
import app.game.GameJoinUtils;

import app.sync.CallbackDispatcher;

public class MainActivity extends AppCompatActivity {
    public static boolean ready;
    public static ArrayList pendingItems;
    /** The server list; ItemClickListener reads the same list as launchParcels. */
    public static ArrayList<LaunchParcel> servers;
    public static ArrayList<LaunchParcel> launchParcels;

    static {
        launchParcels = servers = new ArrayList<>();
        pendingItems = new ArrayList<>();
        ready = true;
    }

    /**
     * Hides the soft keyboard for whichever view currently has focus; if no view has focus it does
     * nothing.
     */
    public static void hideKeyboard(FragmentActivity activity) {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();

        if (view != null) {

            imm.hideSoftInputFromWindow(
                    view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS
            );

        }

    }

    public final void resetHomeButton() {
        // Skipped while the activity is finishing or a live stream is active; any failure while
        // locating the fragment is swallowed.
        if (isFinishing() || app.game.LiveStreamStatus.active) return;
        try {
            Fragment frag = getSupportFragmentManager().findFragmentById(
                    com.calbetia.roleplay.R.id.fragmentContainer);
            // Only a HomeFragment that is still attached gets its start button reset.
            if (frag instanceof HomeFragment) {
                HomeFragment home = (HomeFragment) frag;
                if (home.isAdded()) home.resetStartButton();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Acts once per intent: the extra is removed before the action is posted, so a later call with
     * the same intent returns early.
     */
    public final void handleFileTamperIntent(Intent intent) {
        if (intent == null) return;
        if (!intent.getBooleanExtra("show_file_tamper", false)) return;
        intent.removeExtra("show_file_tamper");
        // Posted to the decor view, so it runs on the UI thread after the current work instead of
        // inline.
        getWindow().getDecorView().post(new MainActionRunnable(this, 1));
    }

    public final void handleGameDownloadIntent(Intent intent) {
        if (intent == null) return;
        if (!intent.getBooleanExtra("show_game_download", false)) return;
        intent.removeExtra("show_game_download");

        getWindow().getDecorView().post(new MainActionRunnable(this, 0));
    }

    /**
     * Run 400 ms after each resume: acts on the download or file-check extras still on the
     * current intent (a start intent, or one onNewIntent has set).
     */
    public final void resumeLaunch() {
        Intent intent = getIntent();
        handleGameDownloadIntent(intent);
        handleFileTamperIntent(intent);
    }

    public final void showHomeFragment() {

        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();

        // Enter/exit animations, no pop animations.
        ft.setCustomAnimations(com.calbetia.roleplay.R.anim.enter, com.calbetia.roleplay.R.anim.exit, 0, 0);

        // replace drops whatever fragment occupied fragmentContainer. The transaction is not added
        // to the back stack, so back cannot return to the previous fragment.
        ft.replace(com.calbetia.roleplay.R.id.fragmentContainer, new HomeFragment());
        ft.commit();

    }

    public final void refreshServerLists() {

        List<Fragment> fragments =
                getSupportFragmentManager().getFragments();

        // Looks only at top-level ServerListFragments, then at their child FavoritesFragments. It
        // queues a TaskRunnable on each favorites RecyclerView that has an adapter.
        for (Fragment f : fragments) {

            if (f instanceof ServerListFragment) {

                while (!f.isAdded()) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (f.isAdded()) {
                    ServerListFragment sf = (ServerListFragment) f;

                    for (Fragment child : sf.getChildFragmentManager().getFragments()) {
                        if (child instanceof FavoritesFragment) {
                            RecyclerView recyclerView =
                                    child.requireView()
                                            .findViewById(
                                                    com.calbetia.roleplay.R.id.server_recycler
                                            );
                            // requireView throws if the favorites fragment has no view, and
                            // requireNonNull throws if the layout has no server_recycler.
                            Objects.requireNonNull(recyclerView);

                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                recyclerView.post(
                                        new TaskRunnable(29, adapter)
                                );
                            }
                        }
                    }

                }
            }

        }

    }

    public final void requestRecordAudioPermission() {
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                // Requested only when not yet granted. Its code, 4406, is not handled in
                // onRequestPermissionsResult, so the user's answer triggers nothing further.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 4406);
            }
        } catch (Throwable ignored) {}
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 4402) {
            // After request 4402, ask for the microphone permission.
            requestRecordAudioPermission();
        }
    }

    @Override
    public final void onBackPressed() {
        // Settings and inventory go back to the home fragment; otherwise back is ignored.
        Fragment frag = getSupportFragmentManager().findFragmentById(com.calbetia.roleplay.R.id.fragmentContainer);
        // super is never called, so back never closes the activity.
        if (frag instanceof SettingsFragment || frag instanceof InventoryFragment) {
            showHomeFragment();
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is reapplied each time the window regains focus, since the system bars
        // can reappear while focus is elsewhere.
        if (hasFocus) {
            GameJoinUtils.applyImmersiveWindow(this);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each resume reapplies immersive mode, posts a MainActionRunnable to the decor view 400
        // ms later, and repeats the update check. Any failure of the check is swallowed, so resume
        // still completes.
        GameJoinUtils.applyImmersiveWindow(this);
        getWindow().getDecorView().postDelayed(new MainActionRunnable(this, 2), 400L);
        try {
            AppUpdateChecker.checkForUpdate(this, new ErrorCallback(18));
        } catch (Throwable ignored) {}
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without a valid local session, go straight to AuthActivity.
        UserSession session = new UserSession(this);
        // The return after finish stops the rest of setup from running for a user who is being
        // sent to sign in.
        if (!session.hasValidLocalSession()) {
            startActivity(new Intent(this, AuthActivity.class));
            finish();
            return;
        }

        // Force landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.activity_main);
        GameJoinUtils.applyImmersiveWindow(this);

        // Fallback runnable fired after 2.5s; also handed to the update check callback.
        Handler h = new Handler(Looper.getMainLooper());
        // A single-element array passed to the timer as a mutable flag that starts false;
        // savedInstanceState goes to the timer with it.
        final boolean[] fragmentLoaded = {false};
        final d_2 graceTimer = new d_2(this, fragmentLoaded, savedInstanceState, 10);
        h.postDelayed(graceTimer, 2500L);

        AppUpdateChecker.checkForUpdate(this,
                new CallbackDispatcher(this, h, graceTimer, 5));
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent runs first, so later getIntent calls such as the one in resumeLaunch see this
        // intent rather than the launch intent.
        setIntent(intent);
        handleGameDownloadIntent(intent);
        handleFileTamperIntent(intent);
        // Join aborted: clear the flag, reset the home button and show a toast.
        if (intent != null && intent.getBooleanExtra("join_aborted", false)) {
            intent.removeExtra("join_aborted");
            resetHomeButton();
            Toast.makeText(this,
                    "فایلەکانی یاری تەواو نین — دابەزاندن تەواو بکە",
                    Toast.LENGTH_LONG).show();
        }
        // Join cancelled: clear the flag, bump the session counter, reset the
        // stream state and the home button.
        if (intent != null && intent.getBooleanExtra("join_cancelled", false)) {
            intent.removeExtra("join_cancelled");
            // sessionCounter is an atomic counter, incremented once per cancelled join before the
            // stream state is reset.
            LiveStreamStatus.sessionCounter.incrementAndGet();
            LiveStreamStatus.reset();
            resetHomeButton();
        }
    }
}
