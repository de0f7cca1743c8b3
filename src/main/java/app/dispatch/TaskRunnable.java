package app.dispatch;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.a0_2;
import androidx.fragment.app.p0_2;
import androidx.fragment.app.p_2;
import androidx.fragment.app.v_2;
import androidx.lifecycle.z_2;

import app.dialog.DialogListAdapter;
import app.hud.ButtonClickListener;
import app.hud.ChatOverlay;
import app.hud.ChatPanelRunnable;
import app.hud.HudController;
import app.game.ButtonsLayoutSync;
import app.touch.ChatTouchListener;

import app.measurement.a4_2;
import app.measurement.a5_2;
import app.measurement.b1_2;
import app.measurement.b5;
import app.measurement.c4_2;
import app.measurement.d0_2;
import app.measurement.d1_2;
import app.measurement.d4_2;
import app.measurement.e0_2;
import app.measurement.f1_2;
import app.measurement.h1_2;
import app.measurement.i4_2;
import app.measurement.k1_2;
import app.measurement.l2_2;
import app.measurement.o1_2;
import app.measurement.o_2;
import app.measurement.p3_2;
import app.measurement.s1_2;
import app.measurement.s3_2;
import app.measurement.s4_2;
import app.measurement.t3_2;
import app.measurement.u3_2;
import app.measurement.v0_2;
import app.measurement.w3;
import app.measurement.y2_2;
import app.measurement.y4_2;
import app.measurement.z0_2;

import com.calbetia.roleplay.game.SAMP;
import com.calbetia.roleplay.game.ui.dialog.DialogManager;
import com.calbetia.roleplay.game.ui.tab.Tab;
import com.google.android.gms.common.api.internal.k0_2;
import com.google.android.gms.common.api.internal.y_2;
import com.google.android.gms.common.internal.f0_2;

import g5.q_2;

import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;

import m6.l0_2;

/**
 * Runnable whose work is selected by {@code kind} and applied to {@code target}.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch run() executes. Values 0 to 28 have their own branch, and any other value
     * treats target as s1.a0_2.
     */
    public final int kind;
    /**
     * Each branch casts this to the type it expects, so a kind paired with the wrong target fails
     * with ClassCastException at run time.
     */
    public final Object target;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ChatAdapterHolder v = (ChatAdapterHolder) target;
                v.setScrollState(0);
                v.refresh();
                break;
            }
            case 1: {
                try {
                    androidx.activity.m_2.access$001((a0_2) target);
                } catch (IllegalStateException e) {
                    // Only this exact message is swallowed. Any other IllegalStateException,
                    // including one with different wording, still propagates.
                    if (!TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        throw e;
                    }
                }
                break;
            }
            case 2: {
                p_2 dialog = (p_2) target;
                dialog.f0_3.onDismiss(dialog.n0_3);
                break;
            }
            case 3: {
                v_2 v = (v_2) target;
                if (v.S != null) {
                    v.f().getClass();
                }
                break;
            }
            case 4: {
                p0_2 v = (p0_2) target;
                v.x(true);
                break;
            }
            case 5: {
                Object returnValue;
                // The pending value is taken and reset to z_2.k under the lock, then delivered
                // after the lock is released. A value set after this point is kept for the next
                // run.
                synchronized (((z_2) target).a) {
                    returnValue = ((z_2) target).f;
                    ((z_2) target).f = z_2.k;
                }
                ((z_2) target).i(returnValue);
                break;
            }
            case 6: {
                c5.n_2 v = (c5.n_2) target;
                long elapsedTime = 0L;
                try {
                    SQLiteDatabase db = v.b0();
                    ContentValues contentValues = new ContentValues();
                    // The null where clause matches every row, so all raw_events rows get
                    // elapsed_time 0.
                    contentValues.put("elapsed_time", Long.valueOf(elapsedTime));
                    db.update("raw_events", contentValues, null, null);
                } catch (SQLiteException e) {
                    v0_2 logger = ((s1_2) v.k).p;
                    s1_2.l(logger);
                    logger.p.c(e, "Failed to remove elapsed times from raw events table");
                }
                break;
            }
            case 7: {
                b1_2 v = (b1_2) this.target;
                v.a.N();
                break;
            }
            case 8: {
                u3_2 sch = ((t3_2) this.target).c;
                Context context = ((s1_2) sch.k).k;
                // The service is named by a class string, so renaming that class breaks this
                // lookup without a compile error.
                sch.v(new ComponentName(context, "com.google.android.gms.measurement.AppMeasurementService"));
                break;
            }
            case 9: {
                t3_2 v = (t3_2) ((l0_2) target).m;
                u3_2 sch = v.c;
                o1_2 taskQueue = ((s1_2) sch.k).q;
                s1_2.l(taskQueue);
                taskQueue.t(new s3_2(sch, 0));
                break;
            }
            case 10: {
                a4_2 v = (a4_2) target;
                d4_2 sessionTracker = (d4_2) v.m.m;

                sessionTracker.j();
                s1_2 api = (s1_2) sessionTracker.k;
                v0_2 logger = api.p;

                Context context = api.k;

                s1_2.l(logger);
                logger.w.b("Application going to the background");

                f1_2 storage = api.o;
                s1_2.j(storage);
                storage.C.b(true);

                sessionTracker.j();
                sessionTracker.n = true;

                c5.g_2 config = api.n;
                if (!config.z()) {
                    long durationMillis = v.l;
                    c4_2 timer = sessionTracker.p;
                    timer.a(false, false, durationMillis);
                    timer.c.c();
                }

                long runnableStartTimeMillis = v.k;
                s1_2.l(logger);
                logger.v.c(runnableStartTimeMillis, "Application backgrounded at: timestamp_millis");

                y2_2 appContext = api.w;
                s1_2.k(appContext);
                appContext.j();

                s1_2 api2 = (s1_2) appContext.k;
                appContext.k();

                u3_2 sch = api2.o();
                sch.j();
                sch.k();

                upload: {
                    // The upload is skipped only when r() is true and V() is below 242600. In
                    // every other case it is queued.
                    if (sch.r()) {
                        y4_2 eventBuilder = ((s1_2) sch.k).s;
                        s1_2.j(eventBuilder);
                        if (eventBuilder.V() < 242600) {
                            break upload;
                        }
                    }
                    u3_2 sch2 = api2.o();
                    sch2.j();
                    sch2.k();
                    a5_2 a5 = sch2.A(true);
                    sch2.y(new p3_2(sch2, a5, 2));
                }

                if (config.v(null, e0_2.N0)) {
                    y4_2 eventBuilder = api.s;
                    s1_2.j(eventBuilder);

                    long defaultMin;
                    // The minimum latency is 1000 ms when P() holds for this package. Otherwise it
                    // is the configured e0_2.E value.
                    if (eventBuilder.P(context.getPackageName(), config.m)) {
                        defaultMin = 1000L;
                    } else {
                        defaultMin = config.s(context.getPackageName(), e0_2.E);
                    }

                    s1_2.l(logger);
                    logger.x.c(defaultMin, "[sgtm] Scheduling batch upload with minimum latency in millis");

                    s1_2.i(api.E);
                    api.E.o(defaultMin);
                }
                break;
            }
            case 11: {
                s4_2 uploadController = (s4_2) this.target;
                uploadController.d().j();
                uploadController.u = new h1_2(uploadController);

                c5.n_2 store = new c5.n_2(uploadController);
                store.l();
                uploadController.m = store;

                k1_2 dependency = uploadController.k;
                c5.g_2 config = uploadController.e0();
                f0_2.g(dependency);
                config.n = dependency;

                w3 uploadState = new w3(uploadController);
                uploadState.l();
                uploadController.s = uploadState;

                c5.c_2 checker = new c5.c_2(uploadController);
                checker.l();
                uploadController.p = checker;

                z0_2 fetcher = new z0_2(uploadController, 1);
                fetcher.l();
                uploadController.r = fetcher;

                i4_2 scheduler = new i4_2(uploadController);
                scheduler.l();
                uploadController.o = scheduler;

                uploadController.n = new b1_2(uploadController);

                // A count mismatch is only logged. Initialization still finishes and w is set to
                // true.
                if (uploadController.B != uploadController.C) {
                    uploadController.c().p.d("Not all upload components initialized", uploadController.B, uploadController.C);
                }
                uploadController.w.set(true);
                uploadController.c().x.b("UploadController is now fully initialized");

                uploadController.d().j();

                c5.n_2 store2 = uploadController.m;
                s4_2.T(store2);
                store2.u();
                c5.n_2 store3 = uploadController.m;
                s4_2.T(store3);

                store3.j();
                store3.k();
                if (store3.V()) {
                    d0_2 staleAge = e0_2.u0;
                    // A stale age of 0 disables the cleanup.
                    if (((Long) staleAge.a(null)).longValue() != 0L) {
                        SQLiteDatabase db = store3.b0();
                        s1_2 api2 = (s1_2) store3.k;
                        api2.u.getClass();

                        // abs() removes rows that are too far off in either direction. For
                        // example, with an age of 86400000, rows stamped two days earlier or two
                        // days later are both deleted. The cast keeps the comparison numeric,
                        // because bound arguments arrive as text.
                        String selection = "abs(timestamp_millis - ?) > cast(? as integer)";
                        int rowsDeleted = db.delete("trigger_uris", selection,
                                new String[]{String.valueOf(System.currentTimeMillis()), String.valueOf(staleAge.a(null))});

                        if (rowsDeleted > 0) {
                            v0_2 logger3 = api2.p;
                            s1_2.l(logger3);
                            logger3.x.c(rowsDeleted, "Deleted stale trigger uris. rowsDeleted");
                        }
                    }
                }

                // Zero means the timestamp was never set. Only then is the current time recorded,
                // so an existing value is kept.
                if (uploadController.s.r.a() == 0L) {
                    d1_2 timestamp = uploadController.s.r;
                    ((o4.b_2) uploadController.f()).getClass();
                    timestamp.b(System.currentTimeMillis());
                }

                uploadController.N();
                break;
            }
            case 12: {
                s1_2 api = (s1_2) ((b5) target).b;
                s1_2.i(api.E);
                api.E.o((Long) e0_2.D.a(null));
                break;
            }
            case 13: {
                s1_2 api = (s1_2) target;

                y4_2 eventBuilder = api.s;
                y2_2 appContext = api.w;

                s1_2.j(eventBuilder);
                eventBuilder.j();
                long eligibility = eventBuilder.H();

                // Only an eligibility of exactly 1 proceeds. Any other value just logs a warning.
                if (eligibility == 1L) {
                    s1_2.k(appContext);
                    appContext.j();
                    o_2 runnableInstance = appContext.v;
                    // Any existing v is signalled through c() before a new thread is started.
                    if (runnableInstance != null) {
                        runnableInstance.c();
                    }
                    s1_2.k(appContext);
                    l2_2 runnable = new l2_2(appContext, 3);
                    Thread thread = new Thread(runnable);
                    thread.start();
                } else {
                    v0_2 logger = api.p;
                    s1_2.l(logger);
                    logger.s.b("registerTrigger called but app not eligible");
                }
                break;
            }
            case 14: {
                Object target = this.target;
                ((com.bumptech.glide.o_2) target).m.h((com.bumptech.glide.o_2) target);
                break;
            }
            case 15: {
                Object target = this.target;
                ((y_2) target).h();
                break;
            }
            case 16: {
                Object struct = this.target;
                com.google.android.gms.common.api.e_2 client = ((y_2) ((b3.a_2) struct).l).b;
                client.disconnect(client.getClass().getName().concat(" disconnecting because it was signed out."));
                break;
            }
            case 17: {
                Object target = this.target;
                ((k0_2) target).h.b(new j4.b_2(4, null, null));
                break;
            }
            case 18:
                // Drains entries until c() returns null. Polling holds the runner's monitor, but
                // running an entry does not.
                while (true) {
                    da.d_2 runner = (da.d_2) this.target;
                    da.a_2 poll;
                    synchronized (runner) {
                        poll = runner.c();
                    }
                    if (poll == null) {
                        return;
                    }
                    da.c_2 queue = poll.c;
                    c9.i_2.b(queue);
                    da.d_2 owner = (da.d_2) this.target;
                    // Timing is measured only when FINE logging is on. A value of -1 means no
                    // start time was taken.
                    boolean loggable = da.d_2.i.isLoggable(Level.FINE);
                    long nanoTime;
                    if (loggable) {
                        nanoTime = System.nanoTime();
                        a.a_2.d(poll, queue, "starting");
                    } else {
                        nanoTime = -1L;
                    }
                    try {
                        da.d_2.a(owner, poll);
                    } catch (Throwable th) {
                        // The finally block logs the failure before the throwable leaves, so
                        // logging happens even if execute() itself throws.
                        try {
                            // hand the loop to another thread before rethrowing
                            ((ThreadPoolExecutor) owner.a.k).execute(this);
                            throw th;
                        } finally {
                            if (loggable) {
                                a.a_2.d(poll, queue, "failed a run in ".concat(a.a_2.l(System.nanoTime() - nanoTime)));
                            }
                        }
                    }
                    if (loggable) {
                        a.a_2.d(poll, queue, "finished run in ".concat(a.a_2.l(System.nanoTime() - nanoTime)));
                    }
                }
            case 19: {
                c8.v_2 resources = (c8.v_2) target;
                // Blocks on the reference queue and passes each enqueued reference to g(). This
                // branch never returns.
                while (true) {
                    try {
                        while (true) {
                            resources.g((f2.b_2) ((ReferenceQueue) resources.n).remove());
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            case 20: {
                f5.a_2 wakeLock = (f5.a_2) target;
                Object lock = wakeLock.a;
                synchronized (lock) {
                    // Both checks run under the same lock a. If the lock is still held after d(),
                    // c is forced to 1 and e() is called.
                    if (wakeLock.b()) {
                        Log.e("WakeLock", String.valueOf(wakeLock.j).concat(" ** IS FORCE-RELEASED ON TIMEOUT **"));
                        wakeLock.d();
                        if (wakeLock.b()) {
                            wakeLock.c = 1;
                            wakeLock.e();
                        }
                    }
                }
                break;
            }
            case 21: {
                Object target = this.target;
                g.k0_2 actionBar = (g.k0_2) target;
                Window.Callback callback = actionBar.b;
                Menu menu = actionBar.p();
                k.l_2 menuBuilder = menu instanceof k.l_2 ? (k.l_2) menu : null;
                if (menuBuilder != null) {
                    // w() is paired with v() in the finally block, so it is undone even if a
                    // callback throws.
                    menuBuilder.w();
                }
                try {
                    menu.clear();
                    // If either callback declines, the menu is left empty rather than partially
                    // built.
                    if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
                        menu.clear();
                    }
                } finally {
                    if (menuBuilder != null) {
                        menuBuilder.v();
                    }
                }
                break;
            }
            case 22: {
                Object target = this.target;

                ChatOverlay overlay = (ChatOverlay) target;
                SAMP sampActivity = overlay.activity;
                // Once the activity is null or finishing, nothing is re-posted, which ends the
                // 12000 ms repeat.
                if (sampActivity != null && !sampActivity.isFinishing()) {
                    ChatPanelRunnable chatPanelRunnable = new ChatPanelRunnable(overlay, 1);
                    new Thread(chatPanelRunnable, "fx-ingame-update").start();
                    b3.a_2 callback = new b3.a_2(16, overlay);
                    ExecutorService executor = ButtonsLayoutSync.executor;

                    if (sampActivity != null) {
                        Context context = sampActivity.getApplicationContext();
                        ButtonsLayoutSync.executor.execute(new androidx.fragment.app.d_2(callback, 21, context));
                    }

                    overlay.handler.postDelayed(this, 12000L);
                }
                break;
            }
            case 23: {
                HudController v = (HudController) this.target;
                View iconE = v.iconE;
                if (iconE != null) {
                    // Each listener gets this runnable and an index from 0 to 4 for its icon.
                    // Icons that are null are skipped.
                    iconE.setOnClickListener(new ButtonClickListener(this, 0));
                }
                View iconF = v.iconF;
                if (iconF != null) {
                    iconF.setOnClickListener(new ButtonClickListener(this, 1));
                }
                View iconG = v.iconG;
                if (iconG != null) {
                    iconG.setOnClickListener(new ButtonClickListener(this, 2));
                }
                View iconMid = v.iconMid;
                if (iconMid != null) {
                    iconMid.setOnClickListener(new ButtonClickListener(this, 3));
                }
                View iconLeft = v.iconLeft;
                if (iconLeft != null) {
                    iconLeft.setOnClickListener(new ButtonClickListener(this, 4));
                }
                View iconRight = v.iconRight;
                if (iconRight != null) {
                    // iconRight takes a touch listener instead of a click listener, so it is made
                    // clickable explicitly.
                    iconRight.setClickable(true);
                    v.iconRight.setOnTouchListener(new ChatTouchListener(3, this));
                }
                break;
            }
            case 24: {
                Object target = this.target;
                g5.n_2 v = (g5.n_2) target;
                // n is read and used while holding v.m. A null value means there is nothing to act
                // on.
                synchronized (v.m) {
                    g5.b_2 pair = (g5.b_2) v.n;
                    if (pair != null) {
                        pair.a();
                    }
                }
                break;
            }
            case 25: {
                checkExpiry();
                break;
            }
            case 26: {
                DialogManager v = (DialogManager) this.target;
                View container = v.container;
                View leftPanel = v.leftPanel;
                View rightPanel = v.rightPanel;
                View centerPanel = v.centerPanel;

                // Panel widths are zeroed and wrapContent is turned on only when the container is
                // wider than the left panel. Otherwise wrapContent is turned off. updateLayout()
                // runs only when the flag actually changes.
                if (container.getWidth() > leftPanel.getWidth()) {
                    if (v.container.getWidth() > centerPanel.getWidth()) {
                        ViewGroup.MarginLayoutParams centerParams = (x.d_2) centerPanel.getLayoutParams();
                        centerParams.width = 0;
                        centerPanel.setLayoutParams(centerParams);
                    }

                    ViewGroup.MarginLayoutParams leftParams = (x.d_2) leftPanel.getLayoutParams();
                    leftParams.width = 0;
                    leftPanel.setLayoutParams(leftParams);

                    ViewGroup.MarginLayoutParams rightParams = (x.d_2) rightPanel.getLayoutParams();
                    rightParams.width = 0;
                    rightPanel.setLayoutParams(rightParams);

                    if (!v.adapter.wrapContent) {
                        v.adapter.wrapContent = true;
                        v.adapter.updateLayout();
                    }
                } else {
                    if (v.adapter.wrapContent) {
                        v.adapter.wrapContent = false;
                        v.adapter.updateLayout();
                    }
                }

                // Column syncing runs only in layout mode 5. Both width arrays and columnLabels
                // need at least 4 entries.
                if (v.layoutMode == 5) {
                    int[] localWidths = v.columnWidths;
                    DialogListAdapter adapter = v.adapter;
                    int[] adapterWidths = adapter.columnWidths;

                    // Widths only grow. Each entry keeps the larger of the local and adapter
                    // values, so local {120,80,0,0} with adapter {100,90,0,0} gives {120,90,0,0}.
                    for (int i = 0; i < 4; i++) {
                        int newWidth = localWidths[i];
                        if (newWidth > adapterWidths[i]) {
                            adapterWidths[i] = newWidth;
                        }
                    }

                    adapter.measured = true;
                    adapter.updateLayout();
                    // From here v.columnWidths is the same array as adapter.columnWidths, so a
                    // change to one shows in the other.
                    localWidths = adapterWidths;

                    v.columnWidths = localWidths;
                    for (int j = 0; j < 4; j++) {
                        TextView headerView = v.columnLabels[j];
                        ViewGroup.LayoutParams themeParams = headerView.getLayoutParams();
                        themeParams.width = v.columnWidths[j];
                        headerView.setLayoutParams(themeParams);
                    }
                }
                break;
            }
            case 27: {
                IOException error = new IOException("TIMEOUT");
                if (((g5.i_2) this.target).c(error)) {
                    Log.w("Rpc", "No response");
                }
                break;
            }
            case 28: {
                Tab v = (Tab) this.target;
                // Repeats every 400 ms while search is active and the layout is VISIBLE (0). When
                // either condition fails, the flag is cleared and the repeat ends.
                if (v.searchActive && v.mainLayout != null && v.mainLayout.getVisibility() == 0) {
                    try {
                        v.requestPingRefresh();
                    } catch (UnsatisfiedLinkError | Exception e2) {
                        // a failed refresh is retried on the next tick
                    }
                    v.mainHandler.postDelayed(this, 400L);
                } else {
                    v.searchActive = false;
                }
                break;
            }
            default: {
                ((s1.a0_2) this.target).c();
                break;
            }
        }
    }

    /**
     * Calling a() and setting b happen within one hold of m's monitor. The nested synchronized
     * block is reentrant and does not block.
     */
    private void checkExpiry() {
        g8.m_2 m = (g8.m_2) this.target;
        boolean available = false;
        synchronized (m) {
            available = m.a();
            if (available) {
                synchronized (m) {
                    m.b = true;
                }
            }
        }

        if (available) {
            g8.n_2 info = m.q.c();
            m.p.getClass();
            Date now = new Date(System.currentTimeMillis());
            // Before info.b, only h() is called. Once that time has passed, both tasks from k are
            // started and combined, and completion runs on m.h.
            if (now.before(info.b)) {
                m.h();
            } else {
                x7.c_2 client = (x7.c_2) m.k;
                q_2 firstTask = client.d();
                q_2 secondTask = client.c();

                q_2 both = com.bumptech.glide.d_2.x(firstTask, secondTask);
                c7.a_2 continuation = new c7.a_2(m, firstTask, secondTask, 3);

                q_2 condTask = both.f(m.h, continuation);
                q_2 future = com.bumptech.glide.d_2.x(condTask);
                androidx.fragment.app.e_2 completion = new androidx.fragment.app.e_2(m, 7, condTask);
                future.e(m.h, completion);
            }
        }
    }

    /**
     * The second parameter only selects this constructor. Its value is unused, and kind is fixed
     * at 7.
     */
    public TaskRunnable(b1_2 target, boolean ignored) {
        this.kind = 7;
        this.target = target;
    }

    /**
     * The second parameter only selects this constructor. Its value is unused, and kind is fixed
     * at 11.
     */
    public TaskRunnable(s4_2 target, androidx.emoji2.text.p_2 ignored) {
        this.kind = 11;
        this.target = target;
    }
}
