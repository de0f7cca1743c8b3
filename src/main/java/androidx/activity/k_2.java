package androidx.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import androidx.lifecycle.e0_2;

import app.callbacks.ErrorCallback2;
import app.chat.ChatCallback;
import app.common.DataHolder;
import app.common.IntentRequest;
import app.dialogs.DialogTask;
import app.dialogs.GameDialog;
import app.drag.DragHelper;
import app.endicons.ClearIconDelegate;
import app.endicons.DropdownIconDelegate;
import app.fonts.FontResult;
import app.fragments.ProfileErrorListener;
import app.game.AuthStateCallback;
import app.game.BanSyncWatcher;
import app.game.CrashReporter;
import app.game.ForceCrashWatcher;
import app.game.GameJoinUtils;
import app.game.ModPendingApplier;
import app.hud.ChatOverlay;
import app.hud.RippleView;
import app.io.BufferMapper;
import app.jobs.JobSource;
import app.keys.KeysSnapshot;
import app.measurement.ActivityLifecycleListener;
import app.measurement.UpdateCallback;
import app.metadata.MetadataState;
import app.prefs.HudCallback;
import app.recreate.RecreateHelper;
import app.recreate.RecreationCallbacks;
import app.scheduling.TaskScheduler;
import app.sheets.RulesConfig;
import app.storage.KeyValueMap;
import app.storage.MetadataWriter;
import app.tasks.IndexedRunnable;
import app.trace.Tracing;
import app.typeface.TypefaceFactory;

import com.calbetia.roleplay.CalbeTiaApplication;
import com.calbetia.roleplay.game.ui.GtaJobWheelView;
import com.calbetia.roleplay.game.ui.GtaRadialInventoryView;
import com.calbetia.roleplay.game.ui.GtaWeaponWheelView;
import com.calbetia.roleplay.launcher.AuthActivity;
import com.calbetia.roleplay.launcher.MainActivity;
import com.calbetia.roleplay.launcher.UpdateActivity;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Dispatches on kind k, and l must have the type the chosen case casts it to. Kinds 6, 9 and 10 go
 * through the private helpers below.
 */
public final class k_2 implements Runnable {
    public final int k;
    public final Object l;

    public k_2(int kind, Object target) {
        this.k = kind;
        this.l = target;
    }

    /**
     * Saves the whole queue as one string, each entry followed by the separator. For example,
     * entries "a" and "b" with separator ";" are stored as "a;b;", and an empty queue stores an
     * empty string. The queue is read under its own lock, and commit writes synchronously.
     */
    private final void a() {
        HudCallback hudCallback = (HudCallback) this.l;
        synchronized ((ArrayDeque) hudCallback.queue) {
            SharedPreferences.Editor edit = ((SharedPreferences) hudCallback.preferences).edit();
            String key = (String) hudCallback.key;
            StringBuilder builder = new StringBuilder();
            for (String entry : (ArrayDeque<String>) hudCallback.queue) {
                builder.append(entry);
                builder.append((String) hudCallback.separator);
            }
            edit.putString(key, builder.toString()).commit();
        }
    }

    private final void b() {
        MetadataState state = (MetadataState) this.l;
        boolean changed;
        String value;
        // The mark is read and cleared under one lock, so a given pending value is taken once. The
        // write happens after the lock is released.
        synchronized ((AtomicMarkableReference) state.pendingValue) {
            boolean marked = ((AtomicMarkableReference) state.pendingValue).isMarked();
            changed = false;
            if (marked) {
                value = (String) ((AtomicMarkableReference) state.pendingValue).getReference();
                ((AtomicMarkableReference) state.pendingValue).set(value, false);
                changed = true;
            } else {
                value = null;
            }
        }
        if (changed) {
            ((MetadataWriter) state.store).writeValue((String) state.sessionId, value);
        }
    }

    /**
     * The queued write is cleared before the snapshot is taken. The map is then copied under its
     * own lock and its mark cleared, so later changes must mark it again to be written.
     */
    private final void c() {
        final KeysSnapshot instance = (KeysSnapshot) this.l;
        AtomicReference queued = (AtomicReference) instance.queuedWrite;
        Map unmodifiableMap = null;
        queued.set(null);
        synchronized (instance) {
            if (((AtomicMarkableReference) instance.currentMap).isMarked()) {
                final KeyValueMap reference = (KeyValueMap) ((AtomicMarkableReference) instance.currentMap).getReference();
                synchronized (reference) {
                    // The copy keeps later changes to the entries out of this write.
                    unmodifiableMap = Collections.unmodifiableMap(new HashMap<>(reference.entries));
                }
                AtomicMarkableReference current = (AtomicMarkableReference) instance.currentMap;
                current.set((KeyValueMap) current.getReference(), false);
            }
        }
        // Nothing is written when the map was not marked.
        if (unmodifiableMap != null) {
            MetadataState state = (MetadataState) instance.state;
            ((MetadataWriter) state.store).writeEntries((String) state.sessionId, instance.internal, unmodifiableMap);
        }
    }

    @Override
    public final void run() {
        switch (k) {
            case 0:
                {
                    // The pending runnable runs once and is then cleared, so a later run finds
                    // nothing.
                    l_2 drawListener = (l_2) this.l;
                    Runnable runnable = drawListener.l;
                    if (runnable != null) {
                        runnable.run();
                        drawListener.l = null;
                    }
                    return;
                }
            case 1:
                o_2.a((o_2) this.l);
                return;
            case 2:
                {
                    androidx.emoji2.text.t_2 loader = (androidx.emoji2.text.t_2) this.l;
                    synchronized (loader.n) {
                        // No load happens when loader.r is already null at entry.
                        if (loader.r == null) {
                            return;
                        }
                    }
                    Throwable failure;
                    try {
                        FontResult font = loader.b();
                        int statusCode = font.statusCode;
                        if (statusCode == 2) {
                            synchronized (loader.n) {
                            }
                        }
                        // Any status other than 0 fails the load. For example, status 1 throws
                        // with "(1)" in the message.
                        if (statusCode != 0) {
                            throw new RuntimeException("fetchFonts result is not OK. (" + statusCode + ")");
                        }
                        DataHolder metadata;
                        try {
                            // Each section is ended in a finally block, so begin and end stay
                            // paired when a step throws.
                            Tracing.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                            Context context = loader.k;
                            loader.m.getClass();
                            FontResult[] fonts = {font};
                            Typeface typeface = TypefaceFactory.impl.createFromFonts(context, fonts, 0);
                            MappedByteBuffer buffer = BufferMapper.mapFile(loader.k, font.uri);
                            // Both the typeface and the mapped buffer are required; either one
                            // missing fails the load.
                            if (buffer == null || typeface == null) {
                                throw new RuntimeException("Unable to open file.");
                            }
                            try {
                                Tracing.beginSection("EmojiCompat.MetadataRepo.create");
                                metadata = new DataHolder(typeface, com.bumptech.glide.d_2.s(buffer));
                            } finally {
                                Tracing.endSection();
                            }
                        } finally {
                            Tracing.endSection();
                        }
                        synchronized (loader.n) {
                            // loader.r is read again under the lock. If it became null meanwhile,
                            // the result is dropped.
                            com.bumptech.glide.c_2 callback = loader.r;
                            if (callback != null) {
                                callback.l(metadata);
                            }
                        }
                        // loader.a() runs after both the success path and the failure path.
                        loader.a();
                        return;
                    } catch (Throwable e) {
                        failure = e;
                    }
                    // any failure above, including in the success callback, is reported here
                    synchronized (loader.n) {
                        com.bumptech.glide.c_2 callback = loader.r;
                        if (callback != null) {
                            callback.k(failure);
                        }
                    }
                    loader.a();
                    return;
                }
            case 3:
                {
                    e0_2 processOwner = (e0_2) this.l;
                    androidx.lifecycle.v_2 registry = processOwner.p;
                    // ON_PAUSE is dispatched before ON_STOP here. ON_STOP additionally requires
                    // processOwner.m, which the pause branch sets.
                    if (processOwner.l == 0) {
                        processOwner.m = true;
                        registry.e(androidx.lifecycle.m_2.ON_PAUSE);
                    }
                    if (processOwner.k == 0 && processOwner.m) {
                        registry.e(androidx.lifecycle.m_2.ON_STOP);
                        processOwner.n = true;
                    }
                    return;
                }
            case 4:
                {
                    Activity activity = (Activity) this.l;
                    // A finishing activity is not recreated.
                    if (!activity.isFinishing()) {
                        Handler mainHandler = RecreateHelper.mainHandler;
                        Method relaunchMethod = RecreateHelper.relaunchMethod;
                        int sdk = Build.VERSION.SDK_INT;
                        // From API 28 on, a plain recreate is used.
                        if (sdk >= 28) {
                            activity.recreate();
                        } else {
                            // relaunch through the activity thread where possible, else a plain recreate
                            relaunch: {
                                // On API 26 and 27 the relaunch method and one of the stop methods
                                // are needed. Below 28 on other versions, one stop method is
                                // enough. Anything else falls to the plain recreate.
                                if ((sdk != 26 && sdk != 27 || relaunchMethod != null)
                                        && (RecreateHelper.stopActivityMethod != null
                                                || RecreateHelper.legacyStopActivityMethod != null)) {
                                    try {
                                        Object token = RecreateHelper.tokenField.get(activity);
                                        // Without a token or an activity thread, control falls to
                                        // the plain recreate.
                                        if (token == null) {
                                            break relaunch;
                                        }
                                        Object activityThread = RecreateHelper.threadField.get(activity);
                                        if (activityThread == null) {
                                            break relaunch;
                                        }
                                        Application application = activity.getApplication();
                                        // The callbacks are registered before the relaunch. The
                                        // second task is posted in finally, so it is queued even
                                        // when the relaunch throws.
                                        RecreationCallbacks callbacks = new RecreationCallbacks(activity);
                                        application.registerActivityLifecycleCallbacks(callbacks);
                                        mainHandler.post(new IndexedRunnable(callbacks, 1, token));
                                        try {
                                            if (sdk == 26 || sdk == 27) {
                                                Integer zero = 0;
                                                Boolean no = Boolean.FALSE;
                                                // On API 26 and 27 the relaunch goes through the
                                                // reflected method with fixed arguments. Other
                                                // versions recreate directly.
                                                relaunchMethod.invoke(activityThread, token, null, null, zero, no, null, null, no, no);
                                            } else {
                                                activity.recreate();
                                            }
                                        } finally {
                                            mainHandler.post(new IndexedRunnable(application, 2, callbacks));
                                        }
                                        // Success returns here. A throw goes to the plain recreate
                                        // below, after the finally task is already posted.
                                        return;
                                    } catch (Throwable e) {
                                        // falls back to the plain recreate below
                                    }
                                }
                            }
                            activity.recreate();
                        }
                    }
                    return;
                }
            case 5:
                {
                    RulesConfig rulesConfig = (RulesConfig) this.l;
                    // The posted flag is cleared before any further settle step.
                    rulesConfig.settlePosted = false;
                    SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) rulesConfig.behavior;
                    DragHelper dragHelper = sideSheetBehavior.i;
                    // Settling continues while the drag helper reports more work. Otherwise, when
                    // sideSheetBehavior.h is 2, the sheet is set to the target state.
                    if (dragHelper != null && dragHelper.continueSettling()) {
                        rulesConfig.settleTo(rulesConfig.targetState);
                    } else if (sideSheetBehavior.h == 2) {
                        sideSheetBehavior.r(rulesConfig.targetState);
                    }
                    return;
                }
            case 6:
                a();
                return;
            case 7:
                {
                    IntentRequest request = (IntentRequest) this.l;
                    // Completes the request with null after logging that it took too long.
                    Log.w("FirebaseMessaging", "Service took too long to process intent: " + request.intent.getAction() + " finishing.");
                    request.completion.complete(null);
                    return;
                }
            case 8:
                ((com.google.android.material.timepicker.e_2) this.l).l();
                return;
            case 9:
                b();
                return;
            case 10:
                c();
                return;
            case 11:
                ((ClearIconDelegate) this.l).animateIcon(true);
                return;
            case 12:
                {
                    DropdownIconDelegate delegate = (DropdownIconDelegate) this.l;
                    // Keeps the end icon and the stored flag in step with whether the popup is
                    // showing.
                    boolean popupShowing = delegate.textView.isPopupShowing();
                    delegate.setEndIconChecked(popupShowing);
                    delegate.popupShowing = popupShowing;
                    return;
                }
            // Cases 13 to 15 recompute the wheel radii from the current view size, then redraw.
            case 13:
                {
                    GtaJobWheelView gtaJobWheelView = (GtaJobWheelView) this.l;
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
                    try {
                        // A failing stop still lets release run, and a failing release is ignored
                        // too.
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
                ((RippleView) this.l).setVisibility(8);
                return;
            case 18:
                {
                    AuthActivity authActivity = (AuthActivity) this.l;
                    // Throws if the activity is null, then reports the ban.
                    authActivity.getClass();
                    BanSyncWatcher.reportBan(authActivity, "This device is banned.");
                    return;
                }
            case 19:
                {
                    UpdateActivity updateActivity = (UpdateActivity) ((UpdateCallback) this.l).host;
                    // An update screen that is already finishing does not start the main activity
                    // from here.
                    if (!updateActivity.isFinishing()) {
                        updateActivity.startActivity(new Intent(updateActivity, MainActivity.class));
                        updateActivity.finish();
                    }
                    return;
                }
            case 20:
                {
                    Dialog dialog = (GameDialog) this.l;
                    DisplayMetrics displayMetrics = dialog.getContext().getResources().getDisplayMetrics();
                    // The width is 70% of the screen, e.g. 756 px on a 1080 px wide display. The
                    // -2 height is WRAP_CONTENT.
                    dialog.getWindow().setLayout((int) (displayMetrics.widthPixels * 0.7f), -2);
                    return;
                }
            case 21:
                {
                    GameDialog gameDialog = ((DialogTask) this.l).dialog;
                    // The dialog is closed before the session result is reported with null.
                    GameDialog.close(gameDialog);
                    GameJoinUtils.handleResult(gameDialog.session, null);
                    return;
                }
            case 22:
                {
                    ChatCallback chatCallback = (ChatCallback) this.l;
                    ChatOverlay chatOverlay = (ChatOverlay) chatCallback.overlay;
                    TextView textView = chatOverlay.hudUpdateButton;
                    // The update button is re-enabled only if it exists.
                    if (textView != null) {
                        textView.setEnabled(true);
                    }
                    // -43691 is the ARGB color 0xFFFF5555, matching the {FF5555} tag in the text.
                    chatOverlay.addSystemMessage("{FF5555}Failed to apply controls layout.", -43691);
                    return;
                }
            case 23:
                {
                    CalbeTiaApplication application = (CalbeTiaApplication) this.l;
                    try {
                        // A recovery failure is only logged, so it never propagates from this
                        // task.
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
                        ForceCrashWatcher.throwSimulatedCrash(holder);
                        // the call is not expected to return; a return is treated as a crash as well
                        throw null;
                    } catch (Throwable crash) {
                        // The process is killed. If that returns or throws, System.exit ends it
                        // with status 10.
                        Log.e("ForceCrashWatcher", "force crash throwable", crash);
                        try {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        } catch (Throwable ignored) {
                        }
                        System.exit(10);
                        return;
                    }
                }
            case 25:
                ((ModPendingApplier) this.l).applyPending(true);
                return;
            case 26:
                ((ModPendingApplier) ((ActivityLifecycleListener) this.l).owner).applyPending(false);
                return;
            case 27:
                {
                    AuthStateCallback authStateCallback = (AuthStateCallback) this.l;
                    // A null callback is ignored.
                    if (authStateCallback != null) {
                        authStateCallback.onStateChanged();
                    }
                    return;
                }
            case 28:
                ((ProfileErrorListener) this.l).setupSocialLinks();
                return;
            // The holder's payload must be a TaskScheduler. An ErrorCallback2 of kind 23 for this
            // holder is scheduled on it.
            default:
                {
                    DataHolder holder = (DataHolder) this.l;
                    JobSource source = (JobSource) holder.payload;
                    ErrorCallback2 errorCallback2 = new ErrorCallback2(23, holder);
                    ((TaskScheduler) source).schedule(errorCallback2);
                    return;
                }
        }
    }
}
