/*
 * One Runnable type carries many unrelated UI and app-lifecycle tasks, each selected by kind. The
 * cases finish a draw listener's pending work, re-lay out and redraw the radial wheel views, shut
 * down a media player, hide a ripple, report a device ban, and move from the update screen to the
 * main screen. Others undo a failed controls-layout apply, recover a previous crash session, force
 * the process to end, apply pending mods, show auth buttons, or set up social links.
 */
package androidx.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.chat.ChatCallback;
import app.common.DataHolder;
import app.fragments.ProfileErrorListener;
import app.game.AuthStateCallback;
import app.game.BanSyncWatcher;
import app.game.CrashReporter;
import app.game.ForceCrashWatcher;
import app.game.ModPendingApplier;
import app.hud.ChatPanel;
import app.hud.RippleView;
import app.measurement.ActivityLifecycleListener;

import com.calbetia.roleplay.CalbeTiaApplication;
import com.calbetia.roleplay.game.ui.GtaJobWheelView;
import com.calbetia.roleplay.game.ui.GtaRadialInventoryView;
import com.calbetia.roleplay.game.ui.GtaWeaponWheelView;
import com.calbetia.roleplay.launcher.AuthActivity;
import com.calbetia.roleplay.launcher.MainActivity;
import com.calbetia.roleplay.launcher.UpdateActivity;

/**
 * Dispatches on kind k, and l must have the type the chosen case casts it to.
 */
public final class k_2 implements Runnable {
    /**
     * Kinds with no case (1 to 12, 20, 21 and any other value) make run() return without doing
     * anything.
     */
    public final int k;
    public final Object l;

    public k_2(int kind, Object target) {
        this.k = kind;
        this.l = target;
    }

    @Override
    public final void run() {
        switch (k) {
            case 0:
                {
                    // Posted by l_2.execute while its draw listener is not registered; running and
                    // then clearing the pending runnable means a later onDraw finds it null and
                    // does not run it a second time.
                    l_2 drawListener = (l_2) this.l;
                    Runnable runnable = drawListener.l;
                    if (runnable != null) {
                        runnable.run();
                        drawListener.l = null;
                    }
                    return;
                }
            case 13:
                {
                    GtaJobWheelView gtaJobWheelView = (GtaJobWheelView) this.l;
                    // Radii come from the current width and height, which are 0 before layout, so
                    // this must run after the view is measured; invalidate() then redraws with the
                    // new radii.
                    gtaJobWheelView.updateRadii(gtaJobWheelView.getWidth(), gtaJobWheelView.getHeight());
                    gtaJobWheelView.invalidate();
                    return;
                }
            case 14:
                {
                    GtaRadialInventoryView gtaRadialInventoryView = (GtaRadialInventoryView) this.l;
                    gtaRadialInventoryView.updateRadii(gtaRadialInventoryView.getWidth(), gtaRadialInventoryView.getHeight());
                    gtaRadialInventoryView.invalidate();
                    return;
                }
            case 15:
                {
                    GtaWeaponWheelView gtaWeaponWheelView = (GtaWeaponWheelView) this.l;
                    gtaWeaponWheelView.updateRadii(gtaWeaponWheelView.getWidth(), gtaWeaponWheelView.getHeight());
                    gtaWeaponWheelView.invalidate();
                    return;
                }
            case 16:
                {
                    MediaPlayer mediaPlayer = (MediaPlayer) this.l;
                    // The inner catch lets release() still run when isPlaying() or stop() throws,
                    // and the outer one swallows a failing release(), so this case never throws,
                    // even for a null player.
                    try {
                        try {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                            }
                        } catch (Exception ignored) {
                        }
                        mediaPlayer.release();
                    } catch (Exception ignored) {
                    }
                    return;
                }
            case 17:
                ((RippleView) this.l).setVisibility(View.GONE);
                return;
            case 18:
                {
                    AuthActivity authActivity = (AuthActivity) this.l;
                    // getClass() only forces a NullPointerException for a null activity before
                    // reporting.
                    authActivity.getClass();
                    BanSyncWatcher.reportBan(authActivity, "This device is banned.");
                    return;
                }
            case 19:
                {
                    UpdateActivity updateActivity = (UpdateActivity) this.l;
                    // finish() marks the activity as finishing, so a second run of this task does
                    // not start MainActivity again.
                    if (!updateActivity.isFinishing()) {
                        updateActivity.startActivity(new Intent(updateActivity, MainActivity.class));
                        updateActivity.finish();
                    }
                    return;
                }
            case 22:
                {
                    ChatCallback chatCallback = (ChatCallback) this.l;
                    // The callback's owner must be a ChatPanel. Its update button, if present, is
                    // made usable again. -43691 is 0xFFFF5555 as a signed int, which is the FF5555
                    // of the text's leading tag with FF in front.
                    ChatPanel chatOverlay = (ChatPanel) chatCallback.owner;
                    TextView textView = chatOverlay.hudUpdateButton;
                    if (textView != null) {
                        textView.setEnabled(true);
                    }
                    chatOverlay.addSystemMessage("{FF5555}Failed to apply controls layout.", -43691);
                    return;
                }
            case 23:
                {
                    CalbeTiaApplication application = (CalbeTiaApplication) this.l;
                    try {
                        // Any Throwable from recovery is logged as a warning and swallowed, so it
                        // never escapes run().
                        CrashReporter.recoverPreviousSession(application);
                    } catch (Throwable error) {
                        Log.w("CrashReporter", "startup crash flush failed", error);
                    }
                    return;
                }
            case 24:
                {
                    DataHolder holder = (DataHolder) this.l;
                    try {
                        // throw null raises a NullPointerException, so control always reaches the
                        // catch below, whether or not the call returns.
                        ForceCrashWatcher.throwSimulatedCrash(holder);
                        // the call is not expected to return; a return is treated as a crash as well
                        throw null;
                    } catch (Throwable crash) {
                        Log.e("ForceCrashWatcher", "force crash throwable", crash);
                        try {
                            // If killProcess throws or returns, System.exit(10) stops the JVM with
                            // status 10, so the return below is not normally reached.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        } catch (Throwable ignored) {
                        }
                        System.exit(10);
                        return;
                    }
                }
            // Kinds 25 and 26 both apply pending mods, with true and false respectively; kind 26
            // reaches the applier through the listener's owner field, which must be a
            // ModPendingApplier.
            case 25:
                ((ModPendingApplier) this.l).applyPending(true);
                return;
            case 26:
                ((ModPendingApplier) ((ActivityLifecycleListener) this.l).owner).applyPending(false);
                return;
            case 27:
                {
                    AuthStateCallback authStateCallback = (AuthStateCallback) this.l;
                    // A null target makes this case a no-op.
                    if (authStateCallback != null) {
                        authStateCallback.showAuthButtons();
                    }
                    return;
                }
            case 28:
                ((ProfileErrorListener) this.l).setupSocialLinks();
                return;
        }
    }
}
