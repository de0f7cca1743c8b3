/*
 * Tracks whether a game session is running and records crash reports for the backend. It keeps
 * session markers in private preferences and a force-first-spawn marker in two files. On the next
 * launch, recoverPreviousSession decides from those markers, a native crash text file and the
 * system's process exit records whether the last run ended in a crash. Each report is written as
 * JSON under crash_pending before upload, and its file is deleted only after a 2xx response, so
 * failed uploads are retried on a later launch. Uncaught exceptions and explicit calls can also
 * produce reports.
 */
package app.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calbetia.roleplay.CalbeTiaApplication;
import com.calbetia.roleplay.game.SAMP;
import com.calbetia.roleplay.launcher.UserSession;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import compat.ActivityManagerHelper;
import strings.ExitReasonFormatter;
import fileio.PendingFileFilter;

import org.json.JSONObject;

/**
 * Crash reporting: game session markers, crash payloads stored under crash_pending and their upload.
 */
public abstract class CrashReporter {

    private static final String TAG = "CrashReporter";

    /**
     * Set to true by install when a new handler is put in place; nothing here sets it back to
     * false.
     */
    public static final AtomicBoolean installed = new AtomicBoolean(false);
    /**
     * A single worker thread, so background uploads from reportForcedCrash run one at a time in
     * the order they were submitted.
     */
    public static final ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();
    // Handler that was the default before ours was installed
    public static Thread.UncaughtExceptionHandler previousHandler;
    /**
     * Kept so install can compare it by identity with the current default handler.
     */
    public static CrashHandler crashHandler;

    public static CalbeTiaApplication application;

    // ── Session heartbeat ───────────────
    private static final String PREFS = "CalbeTiaCrashSession";
    /**
     * Session keys: active and clean_exit together describe how the last session ended; join_at
     * and last_heartbeat give its length; last_reported_join_at stops one session from being
     * reported twice; last_ui_exit_ts stops one process exit from being reported twice.
     */
    private static final String PREF_ACTIVE = "active";
    private static final String PREF_LAST_SERVER_HOST = "server_host";
    private static final String PREF_LAST_SERVER_PORT = "server_port";
    private static final String PREF_FORCE_FIRST_SPAWN = "force_first_spawn";
    private static final String PREF_JOIN_AT = "join_at";
    private static final String PREF_LAST_HEARTBEAT = "last_heartbeat";
    private static final String PREF_CLEAN_EXIT = "clean_exit";
    private static final String PREF_LAST_REPORTED_JOIN_AT = "last_reported_join_at";
    private static final String PREF_LAST_UI_EXIT_TS = "last_ui_exit_ts";
    /**
     * Delay before the heartbeat task is posted again by markSessionStart and heartbeat.
     */
    private static final long HEARTBEAT_INTERVAL_MS = 15_000L;

    /**
     * Bound to the main looper, so the posted heartbeat task runs on the main thread. Each caller
     * removes the task before posting it, so at most one copy is queued.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final androidx.emoji2.text.q_2 heartbeatTask = new androidx.emoji2.text.q_2(3);

    // ── Install ──────────────────────────────────────────
    public static void install(CalbeTiaApplication ctx) {
        // Install once; remember the handler that was there before.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // If the default handler is already ours, nothing happens, so a repeated install does not
        // wrap our handler around itself. If some other handler replaced ours, a new CrashHandler
        // is made and that other handler becomes previousHandler.
        if (crashHandler == null || current != crashHandler) {
            previousHandler = current;
            crashHandler = new CrashHandler(ctx);
            installed.set(true);
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }
    }

    /** Marks a live game session. */
    public static void markSessionStart(Activity ctx, String host, int port) {
        // commit writes synchronously, so the session markers are on disk even if the process dies
        // right after joining. A null host is stored as an empty string.
        if (ctx == null) return;
        long now = System.currentTimeMillis();
        ctx.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(PREF_ACTIVE, true)
                .putBoolean(PREF_CLEAN_EXIT, false)
                .putLong(PREF_JOIN_AT, now)
                .putLong(PREF_LAST_HEARTBEAT, now)
                .putString(PREF_LAST_SERVER_HOST, host != null ? host : "")
                .putInt(PREF_LAST_SERVER_PORT, port)
                .commit();
        mainHandler.removeCallbacks(heartbeatTask);
        mainHandler.postDelayed(heartbeatTask, HEARTBEAT_INTERVAL_MS);
        Log.i(TAG, "join session marked " + host + ":" + port);
    }

    /** Heartbeat while the game runs. */
    public static void heartbeat(SAMP samp) {
        // On the first tick without an active session, this starts one from the last stored host
        // and port (empty and 0 if none were stored). markSessionStart then schedules the next
        // tick itself, which is why the method returns early.
        SharedPreferences prefs = samp.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.getBoolean(PREF_ACTIVE, false)) {
            // Session not marked active yet — start it now
            String host = prefs.getString(PREF_LAST_SERVER_HOST, "");
            int port = prefs.getInt(PREF_LAST_SERVER_PORT, 0);
            markSessionStart(samp, host, port);
            return;
        }
        // Each tick moves last_heartbeat forward. That value becomes the estimated end of the
        // session if the process later dies without a clean exit.
        prefs.edit()
                .putLong(PREF_LAST_HEARTBEAT, System.currentTimeMillis())
                .putBoolean(PREF_CLEAN_EXIT, false)
                .commit();
        mainHandler.removeCallbacks(heartbeatTask);
        mainHandler.postDelayed(heartbeatTask, HEARTBEAT_INTERVAL_MS);
    }

    /**
     * Marks an intentional exit from the game session.
     * Also clears the native crash file and the force-first-spawn marker.
     */
    public static void markCleanExit(Context appContext) {
        // Closes the session so recoverPreviousSession on the next launch treats it as
        // intentional. The native crash file is deleted so stale text from it is never reported
        // against a session that ended normally.
        if (appContext == null) return;
        // Stop the heartbeat
        mainHandler.removeCallbacks(heartbeatTask);
        long now = System.currentTimeMillis();
        appContext.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(PREF_ACTIVE, false)
                .putBoolean(PREF_CLEAN_EXIT, true)
                .putLong(PREF_LAST_UI_EXIT_TS, now)
                .commit();
        try {
            File crashTxt = new File(appContext.getFilesDir(), "native_crash_last.txt");
            if (crashTxt.exists()) crashTxt.delete();
        } catch (Exception ignored) {}
        // No forced first spawn after an intentional exit
        clearForceFirstSpawn(appContext);
        Log.i(TAG, "clean exit marked");
    }

    /**
     * Sets the flag in two forms: the preference and the marker files written by
     * writeForceFirstSpawn. hasForceFirstSpawn reads only the files.
     */
    public static void markForceFirstSpawn(CalbeTiaApplication app) {
        app.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(PREF_FORCE_FIRST_SPAWN, true)
                .commit();
        writeForceFirstSpawn(app);
        Log.w(TAG, "marked force_first_spawn after crash/unclean exit");
    }

    /**
     * Checks the file in the app's files directory first, then the one on external storage. A file
     * counts only if it exists and is non-empty. If the external check throws, the result is
     * false.
     */
    public static boolean hasForceFirstSpawn(Context ctx) {
        try {
            File f = new File(ctx.getFilesDir(), "force_first_spawn");
            if (f.exists() && f.length() > 0) return true;
        } catch (Exception ignored) {}
        try {
            File f = new File(android.os.Environment.getExternalStorageDirectory(),
                    "Documents/CalbeTia/force_first_spawn");
            return f.exists() && f.length() > 0;
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Clears the preference and deletes both marker files. Each deletion has its own try block, so
     * a failure on external storage does not keep the internal file.
     */
    public static void clearForceFirstSpawn(Context ctx) {
        if (ctx == null) return;
        ctx.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(PREF_FORCE_FIRST_SPAWN, false)
                .commit();
        try {
            File f = new File(ctx.getFilesDir(), "force_first_spawn");
            if (f.exists()) f.delete();
        } catch (Exception ignored) {}
        try {
            File f = new File(android.os.Environment.getExternalStorageDirectory(),
                    "Documents/CalbeTia/force_first_spawn");
            if (f.exists()) f.delete();
        } catch (Exception ignored) {}
    }

    /**
     * Overwrites each marker with "1", a newline, the current time in milliseconds and a newline.
     * The external Documents folder is created first if missing. Write failures are ignored, so
     * the markers may exist in only one place or in none.
     */
    public static void writeForceFirstSpawn(Context ctx) {
        try {
            File f = new File(ctx.getFilesDir(), "force_first_spawn");
            try (FileOutputStream fos = new FileOutputStream(f, false)) {
                fos.write(("1\n" + System.currentTimeMillis() + "\n").getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception ignored) {}
        try {
            File f = new File(android.os.Environment.getExternalStorageDirectory(),
                    "Documents/CalbeTia/force_first_spawn");
            File dir = f.getParentFile();
            if (dir != null && !dir.exists()) dir.mkdirs();
            try (FileOutputStream fos = new FileOutputStream(f, false)) {
                fos.write(("1\n" + System.currentTimeMillis() + "\n").getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception ignored) {}
    }

    /**
     * Detects an unclean end of the previous game session (native crash file or process exit reason),
     * checks for a crashed launcher process and uploads pending crash files.
     */
    public static void recoverPreviousSession(CalbeTiaApplication app) {
        // Runs three stages in order: judge the last game session, scan for a crashed launcher
        // process, then reset the markers and retry pending uploads. The pending uploads run
        // synchronously on the calling thread.
        SharedPreferences prefs = app.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boolean wasActive = prefs.getBoolean(PREF_ACTIVE, false);
        boolean cleanExit = prefs.getBoolean(PREF_CLEAN_EXIT, false);
        long joinAt = prefs.getLong(PREF_JOIN_AT, 0L);
        long lastReported = prefs.getLong(PREF_LAST_REPORTED_JOIN_AT, 0L);

        // After a clean exit, any leftover force-first-spawn marker or native crash text is
        // removed so it cannot affect this launch.
        if (cleanExit) {
            clearForceFirstSpawn(app);
            try {
                File crashTxt = new File(app.getFilesDir(), "native_crash_last.txt");
                if (crashTxt.exists()) crashTxt.delete();
            } catch (Exception ignored) {}
        }

        // Only a session that was active, did not exit cleanly, has a join time and is not the one
        // already reported goes on. For example, reportException stores that session's join_at as
        // last_reported_join_at, so the next launch takes the else-if branch instead of making a
        // second report.
        if (wasActive && !cleanExit && joinAt > 0 && joinAt != lastReported) {
            long lastHb = prefs.getLong(PREF_LAST_HEARTBEAT, joinAt);
            // The heartbeat falls back to join_at when it is missing, which gives a duration of 0.
            // A stored non-positive value is replaced by the current time.
            if (lastHb <= 0) lastHb = System.currentTimeMillis();

            // Example: joined at 1,000,000 ms with the last heartbeat at 1,125,000 ms gives 125 s,
            // which formatDuration shows as "2m 5s". The max with 0 covers a heartbeat older than
            // the join time.
            long sessionSec = (lastHb - joinAt) / 1000L;
            long sessionDurationSec = Math.max(0L, sessionSec);
            boolean decided = false;
            boolean shouldReport = false;
            String crashType = "unclean_exit";
            String title = "";
            String detail = null;
            String stackTrace = null;

            // readNativeCrash deletes the file it reads, so this crash text is used by this launch
            // only.
            String nativeCrash = readNativeCrash(app);
            if (prefs.getBoolean(PREF_CLEAN_EXIT, false)) {
                // Left the game intentionally — never treat as crash
                detail = "clean exit marked";
                decided = true;
            } else if (nativeCrash != null && !nativeCrash.isEmpty()) {
                shouldReport = true;
                crashType = "native_crash";
                title = "Native crash while playing";
                // The detail is the first line of the native crash text. The full text goes in as
                // the stack trace.
                int nl = nativeCrash.indexOf('\n');
                detail = nl >= 0 ? nativeCrash.substring(0, nl).trim() : nativeCrash.trim();
                stackTrace = nativeCrash;
                decided = true;
            } else if (Build.VERSION.SDK_INT >= 30) {
                try {
                    ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
                    if (am != null) {
                        List<ApplicationExitInfo> exits = (List<ApplicationExitInfo>)
                                ActivityManagerHelper.getExitReasons(am, app.getPackageName());
                        // Exit records whose timestamp is more than 2 s before the join are
                        // skipped. Example with joinAt 100,000: an exit at 97,000 gives 99,000 <
                        // 100,000 and is skipped; an exit at 98,500 gives 100,500 and is examined.
                        // Every branch below ends in break, so the first record that passes
                        // decides the outcome.
                        for (ApplicationExitInfo e : exits) {
                            // Exits from before this session belong to an older run
                            if (e.getTimestamp() + 2000 < joinAt) continue;
                            int reasonCode = e.getReason();
                            String reasonName = exitReasonName(reasonCode);
                            // These reasons are treated as user or system exits: they are noted in
                            // detail but never reported.
                            boolean userOrUi = reasonCode == ApplicationExitInfo.REASON_USER_REQUESTED
                                    || reasonCode == ApplicationExitInfo.REASON_EXIT_SELF
                                    || reasonCode == ApplicationExitInfo.REASON_PERMISSION_CHANGE
                                    || reasonCode == ApplicationExitInfo.REASON_PACKAGE_UPDATED
                                    || reasonCode == ApplicationExitInfo.REASON_OTHER
                                    || reasonCode == ApplicationExitInfo.REASON_DEPENDENCY_DIED
                                    || reasonCode == ApplicationExitInfo.REASON_FREEZER
                                    || reasonCode == ApplicationExitInfo.REASON_SIGNALED;
                            if (userOrUi) {
                                detail = "user/system exit: " + reasonName;
                                decided = true;
                                break;
                            }
                            // A Java crash is labelled java_exception. A native crash or an ANR is
                            // labelled native_crash. At most the first 80 lines of the system
                            // trace are kept.
                            if (reasonCode == ApplicationExitInfo.REASON_CRASH_NATIVE
                                    || reasonCode == ApplicationExitInfo.REASON_CRASH
                                    || reasonCode == ApplicationExitInfo.REASON_ANR) {
                                String trace = null;
                                try {
                                    InputStream traceStream = e.getTraceInputStream();
                                    if (traceStream != null) {
                                        StringBuilder sb = new StringBuilder();
                                        try (BufferedReader br = new BufferedReader(
                                                new InputStreamReader(traceStream,
                                                        StandardCharsets.UTF_8))) {
                                            String line;
                                            int count = 0;
                                            while ((line = br.readLine()) != null && count < 80) {
                                                sb.append(line).append('\n');
                                                count++;
                                            }
                                        }
                                        trace = sb.toString();
                                    }
                                } catch (Exception ignored) {}
                                String status = "status=" + e.getStatus();
                                shouldReport = true;
                                crashType = reasonCode == ApplicationExitInfo.REASON_CRASH
                                        ? "java_exception" : "native_crash";
                                title = "Process killed: " + reasonName;
                                detail = status;
                                stackTrace = trace;
                                decided = true;
                                break;
                            }
                            // A low-memory kill is reported as oom_kill, with no trace.
                            if (reasonCode == ApplicationExitInfo.REASON_LOW_MEMORY) {
                                shouldReport = true;
                                crashType = "oom_kill";
                                title = "App killed by system (low memory) while playing";
                                detail = reasonName;
                                decided = true;
                                break;
                            }
                            // Any other reason counts as decided but is not reported.
                            detail = "ignored exit: " + reasonName;
                            decided = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, "exit info failed", e);
                }
            }
            // Reached when the API level is below 30, no exit record passed the time filter, or
            // the exit lookup threw.
            if (!decided) {
                detail = "no crash signal (session ~" + Math.max(0L, sessionSec) + "s)";
            }

            // && binds tighter than ||. The marker is set when a report will be made, when native
            // crash text was found, or when a marker file already exists. In the last case the
            // marker is written again with a new timestamp.
            if (shouldReport || hasForceFirstSpawn(app) || nativeCrash != null && !nativeCrash.isEmpty()) {
                markForceFirstSpawn(app);
            }

            // Only real crash signals are reported, not every unclean session.
            if (shouldReport) {
                // Example reason: "Native crash while playing (session ~2m 5s) — " followed by the
                // first line of the crash text. The dash and detail are left out when detail is
                // empty.
                String summary = title + " (session ~" + formatDuration(sessionDurationSec) + ")";
                String reason = detail != null && !detail.isEmpty() ? summary + " \u2014 " + detail : summary;
                JSONObject payload = buildPayload(app, crashType, reason, stackTrace, lastHb);
                savePending(app, payload);
                // Recording the join time marks this session as reported, so a later launch before
                // the next join does not report it again.
                prefs.edit().putLong(PREF_LAST_REPORTED_JOIN_AT, joinAt).commit();
                // The launcher exit check below then passes over the exit that ended this session.
                prefs.edit().putBoolean(PREF_CLEAN_EXIT, true).commit();
            } else {
                Log.i(TAG, "skip unclean report (spawn flag kept if crash marker): " + detail);
            }
        } else if (wasActive && !cleanExit) {
            // Session already reported or without join time — still honour crash markers
            String nativeCrash = readNativeCrash(app);
            // Reached when join_at is 0 or this session was already reported. No new report is
            // made, but a crash marker still forces the first spawn.
            if (nativeCrash != null && !nativeCrash.isEmpty() || hasForceFirstSpawn(app)) {
                markForceFirstSpawn(app);
            }
        }

        // ── Launcher process death ──
        if (Build.VERSION.SDK_INT >= 30) {
            // Looks for a UI crash record, first in last_crash_ui.json and then in the preference
            // string. If either parses as JSON, the exit scan below is skipped. A file that fails
            // to parse is only logged, and the preference is then tried.
            JSONObject crashInfo = null;
            try {
                File crashFile = new File(app.getFilesDir(), "last_crash_ui.json");
                if (crashFile.exists() && crashFile.length() > 0) {
                    String raw = readFile(crashFile);
                    if (raw != null && !raw.trim().isEmpty()) {
                        crashInfo = new JSONObject(raw);
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "peek crash file failed", e);
            }
            if (crashInfo == null) {
                try {
                    String raw = app.getApplicationContext()
                            .getSharedPreferences("CalbeTiaCrashUi", Context.MODE_PRIVATE)
                            .getString("last_crash_json", "");
                    if (raw != null && !raw.trim().isEmpty()) {
                        crashInfo = new JSONObject(raw);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "peek crash prefs failed", e);
                    crashInfo = null;
                }
            }

            // The exit scan runs only when no UI crash record exists
            if (crashInfo == null) {
                try {
                    ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
                    if (am != null) {
                        List<ApplicationExitInfo> exits =
                                ActivityManagerHelper.getLatestExitReasons(am, app.getPackageName());
                        // Only the first entry returned by the helper is examined.
                        if (exits != null && !exits.isEmpty()) {
                            ApplicationExitInfo ei = exits.get(0);
                            long exitTs = ei.getTimestamp();
                            long now = System.currentTimeMillis();
                            // Only exits from the last 15 minutes (900,000 ms) count. An exit 10
                            // minutes ago gives 600,000 and is examined; one 20 minutes ago is
                            // ignored. A zero timestamp is also ignored.
                            if (exitTs > 0 && now - exitTs <= 15 * 60 * 1000L) {
                                SharedPreferences sp = app.getApplicationContext()
                                        .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                                long lastDeadUi = sp.getLong(PREF_LAST_UI_EXIT_TS, 0L);
                                // An exit whose timestamp equals the stored last_ui_exit_ts was
                                // already handled on an earlier launch.
                                if (lastDeadUi != exitTs) {
                                    int reason = ei.getReason();
                                    boolean fatal = reason == ApplicationExitInfo.REASON_CRASH
                                            || reason == ApplicationExitInfo.REASON_CRASH_NATIVE
                                            || reason == ApplicationExitInfo.REASON_ANR;
                                    // Only a Java crash, a native crash or an ANR counts. Any
                                    // other reason leaves the stored timestamp unchanged.
                                    if (fatal) {
                                        // A marked clean exit wins over the exit reason.
                                        if (sp.getBoolean(PREF_CLEAN_EXIT, false)) {
                                            Log.i(TAG, "skip force_first_spawn \u2014 clean exit already marked (reason="
                                                    + exitReasonName(reason) + ")");
                                            // The timestamp is recorded even when skipping, so
                                            // this exit is not examined again.
                                            sp.edit().putLong(PREF_LAST_UI_EXIT_TS, exitTs).commit();
                                        } else {
                                            markForceFirstSpawn(app);
                                            String stackTrace = null;
                                            try {
                                                int maxLines = 80;
                                                InputStream traceStream = ei.getTraceInputStream();
                                                if (traceStream != null) {
                                                    StringBuilder sb = new StringBuilder();
                                                    try (BufferedReader br = new BufferedReader(
                                                            new InputStreamReader(traceStream,
                                                                    StandardCharsets.UTF_8))) {
                                                        String line;
                                                        int count = 0;
                                                        while ((line = br.readLine()) != null && count < maxLines) {
                                                            sb.append(line).append('\n');
                                                            count++;
                                                        }
                                                    }
                                                    stackTrace = sb.toString();
                                                }
                                            } catch (Exception ignored) {}
                                            // As in the session branch, only a Java crash is
                                            // labelled java_exception.
                                            String crashType = reason == ApplicationExitInfo.REASON_CRASH
                                                    ? "java_exception" : "native_crash";
                                            JSONObject payload = buildPayload(app, crashType,
                                                    "Launcher process crash: " + exitReasonName(reason),
                                                    stackTrace, exitTs);
                                            savePending(app, payload);
                                            markForceFirstSpawn(app);
                                            // Storing the exit timestamp stops a later launch
                                            // within the 15-minute window from reporting the same
                                            // exit again.
                                            sp.edit().putLong(PREF_LAST_UI_EXIT_TS, exitTs).commit();
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, "launcher exit scan failed", e);
                }
            }
        }

        // Always reset session markers for next join
        prefs.edit()
                .putBoolean(PREF_ACTIVE, false)
                .putBoolean(PREF_CLEAN_EXIT, true)
                .commit();

        // Pending files that the filter accepts are retried in the order listData gives them.
        // Empty or blank files are deleted. A file is deleted after a 2xx upload. A file that
        // fails to upload or parse stays on disk for the next launch.
        File pendingDir = new File(app.getFilesDir(), "crash_pending");
        if (!pendingDir.exists()) pendingDir.mkdirs();
        File[] files = pendingDir.listFiles(new PendingFileFilter(4));
        if (files != null) {
            for (File f : files) {
                try {
                    String json = readFile(f);
                    if (json == null || json.trim().isEmpty()) {
                        f.delete();
                        continue;
                    }
                    JSONObject payload = new JSONObject(json);
                    if (upload(app, payload)) f.delete();
                } catch (Exception e) {
                    Log.w(TAG, "pending upload failed: " + f.getName(), e);
                }
            }
        }
    }

    /**
     * Below API 30 the numeric code is returned as text. The listed codes get fixed names. Any
     * other code is passed to the formatter with the prefix "reason_".
     */
    public static String exitReasonName(int code) {
        if (Build.VERSION.SDK_INT < 30) return String.valueOf(code);
        switch (code) {
            case 1: return "EXIT_SELF";
            case 2: return "SIGNALED";
            case 3: return "LOW_MEMORY";
            case 4: return "CRASH";
            case 5: return "CRASH_NATIVE";
            case 6: return "ANR";
            case 8: return "PERMISSION_CHANGE";
            case 10: return "USER_REQUESTED";
            case 13: return "OTHER";
            case 16: return "PACKAGE_UPDATED";
            default: return ExitReasonFormatter.format(code, "reason_");
        }
    }

    /**
     * Zero leading units are dropped, but zero middle units are kept. Examples: 3725 gives "1h 2m
     * 5s", 3605 gives "1h 0m 5s" and 125 gives "2m 5s".
     */
    public static String formatDuration(long seconds) {
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) return String.format(java.util.Locale.US, "%dh %dm %ds", h, m, s);
        if (m > 0) return String.format(java.util.Locale.US, "%dm %ds", m, s);
        return String.format(java.util.Locale.US, "%ds", s);
    }

    // ── Uncaught exception ────
    public static void reportException(CalbeTiaApplication ctx, Thread thread, Throwable e) {
        // The reason is built as class name, optional message, thread and play time. Example:
        // "java.lang.IllegalStateException: boom [thread=main] (played ~2m 5s)". The play-time
        // part is left out when join_at is 0 or under a second has passed.
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        String stackTrace = sw.toString();

        String type = "java_exception";
        String reason = e.getClass().getName()
                + (e.getMessage() != null ? ": " + e.getMessage() : "");
        if (thread != null) reason += " [thread=" + thread.getName() + "]";

        // Add session playtime to summary
        SharedPreferences prefs = ctx.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long joinAt = prefs.getLong(PREF_JOIN_AT, 0);
        long nowMs = System.currentTimeMillis();
        long dur = joinAt > 0 ? Math.max(0, (nowMs - joinAt) / 1000L) : 0;
        if (dur > 0) reason += " (played ~" + formatDuration(dur) + ")";

        // The report is saved before the upload, so it survives if the process dies during the
        // network call. The upload runs synchronously on the crashing thread.
        JSONObject payload = buildPayload(ctx, type, reason, stackTrace, nowMs);
        File pending = savePending(ctx, payload);
        markForceFirstSpawn(ctx);
        // A report the backend took is not kept for the next launch.
        try {
            if (upload(ctx, payload) && pending != null) pending.delete();
        } catch (Throwable ignored) {}

        // Close the session — this crash is already reported, not an unclean exit
        prefs.edit()
                .putBoolean(PREF_ACTIVE, false)
                .putBoolean(PREF_CLEAN_EXIT, true)
                .putLong(PREF_LAST_REPORTED_JOIN_AT, joinAt)
                .commit();
    }

    /**
     * A blank type becomes java_exception, and a blank reason becomes a fixed message. A missing
     * or blank stack trace is replaced by the message, so the backend always receives a stackTrace
     * field.
     */
    public static void reportForcedCrash(CalbeTiaApplication ctx, String crashType, String reason, String stackTrace) {
        if (ctx == null) return;
        Context appCtx = ctx.getApplicationContext();
        String type = crashType.trim().isEmpty() ? "java_exception" : crashType.trim();
        String message = reason.trim().isEmpty() ? "Unexpected launcher error" : reason.trim();
        String stack = stackTrace == null || stackTrace.trim().isEmpty() ? message : stackTrace.trim();

        JSONObject payload = buildPayload(appCtx, type, message, stack, System.currentTimeMillis());
        try {
            // showPopup set to false, together with the pending_crash_popup preference cleared
            // below, marks this report as one that raises no crash popup.
            payload.put("showPopup", false);
        } catch (Exception ignored) {}

        File pending = savePending(appCtx, payload);

        try {
            SharedPreferences uiPrefs = appCtx.getApplicationContext()
                    .getSharedPreferences("CalbeTiaCrashUi", Context.MODE_PRIVATE);
            uiPrefs.edit().putBoolean("pending_crash_popup", false).commit();
        } catch (Exception ignored) {}

        // Upload in the background
        uploadExecutor.execute(() -> {
            // Runs on uploadExecutor. If the upload fails, the saved file stays for
            // recoverPreviousSession to retry.
            if (upload(appCtx, payload) && pending != null) pending.delete();
        });
        Log.e(TAG, "Forced crash recorded for backend: " + type);
    }

    /**
     * Any exception stops filling, and the fields added before it stay in the returned object. So
     * the result is never null but may lack fields. The session duration is measured from join_at
     * to crashedAtMs and is 0 when there is no join time.
     */
    public static JSONObject buildPayload(
            Context ctx, String crashType, String reason,
            String stackTrace, long crashedAtMs) {
        JSONObject p = new JSONObject();
        try {
            UserSession session = new UserSession(ctx);
            SharedPreferences prefs = ctx.getApplicationContext()
                    .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            long joinAt = prefs.getLong(PREF_JOIN_AT, 0);
            long duration = joinAt > 0 ? Math.max(0, (crashedAtMs - joinAt) / 1000L) : 0;

            p.put("crashType", crashType);
            p.put("reason", reason != null ? reason : "unknown");
            if (stackTrace != null) p.put("stackTrace", stackTrace);
            p.put("username", session.getUsername());
            p.put("email", session.getEmail());
            p.put("crashedAt", crashedAtMs);
            if (joinAt > 0) p.put("sessionStartedAt", joinAt);
            p.put("sessionDurationSec", duration);
            p.put("serverHost", prefs.getString(PREF_LAST_SERVER_HOST, ""));
            p.put("serverPort", prefs.getInt(PREF_LAST_SERVER_PORT, 0));
            p.put("deviceManufacturer", Build.MANUFACTURER);
            p.put("deviceModel", Build.MODEL);
            p.put("deviceBrand", Build.BRAND);
            p.put("androidVersion", Build.VERSION.RELEASE);
            p.put("sdkInt", Build.VERSION.SDK_INT);
            p.put("appVersion", "1.1.370 (559)");
            // The three identifier fields are copied by key from the map that
            // DeviceFingerprint.deviceInfo returns.
            HashMap fp = DeviceFingerprint.deviceInfo(ctx);
            p.put("fingerprintHash", fp.get("fingerprintHash"));
            p.put("androidId", fp.get("androidId"));
            p.put("widevineId", fp.get("widevineId"));
            String sampLog = readSampLog();
            if (sampLog != null && !sampLog.isEmpty()) p.put("sampLog", sampLog);
        } catch (Exception e) {
            Log.w(TAG, "build payload failed", e);
        }
        return p;
    }

    /**
     * Tries the candidate paths in order and returns the tail of the first non-empty file that
     * reads. Returns null if none can be read.
     */
    public static String readSampLog() {
        File[] candidates = {
            new File(android.os.Environment.getExternalStorageDirectory(), "Documents/CalbeTia/samp_log.txt"),
            new File("/storage/emulated/0/Documents/CalbeTia/samp_log.txt"),
            new File("/sdcard/Documents/CalbeTia/samp_log.txt"),
        };
        for (File f : candidates) {
            try {
                if (f == null || !f.isFile() || f.length() <= 0) continue;
                long size = f.length();
                // Only the last 256 KiB of the log
                long start = Math.max(0, size - 256 * 1024);
                try (java.io.RandomAccessFile raf = new java.io.RandomAccessFile(f, "r")) {
                    raf.seek(start);
                    byte[] buf = new byte[(int) (size - start)];
                    int n = raf.read(buf);
                    if (n <= 0) continue;
                    String text = new String(buf, 0, n, StandardCharsets.UTF_8);
                    // When reading starts mid-file, the first partial line is dropped. That line
                    // may also begin inside a multi-byte UTF-8 character. It is kept if the only
                    // newline is the last character.
                    if (start > 0) {
                        int nl = text.indexOf('\n');
                        if (nl >= 0 && nl + 1 < text.length()) text = text.substring(nl + 1);
                    }
                    return text;
                }
            } catch (Exception e) {
                Log.w(TAG, "read samp_log failed: " + f, e);
            }
        }
        return null;
    }

    /**
     * Reads only files from 1 to 64,000 bytes and deletes them after reading, so each native crash
     * is returned once. A larger file is left in place and gives null.
     */
    public static String readNativeCrash(CalbeTiaApplication ctx) {
        try {
            File f = new File(ctx.getFilesDir(), "native_crash_last.txt");
            if (f.exists() && f.length() > 0 && f.length() <= 64_000) {
                String text = readFile(f);
                f.delete();
                if (text != null && !text.trim().isEmpty()) return text.trim();
            }
        } catch (Exception ignored) {}
        return null;
    }

    // ── HTTP upload ────────────────────────────────────────────────────────
    public static boolean upload(Context ctx, JSONObject payload) {
        // The crash address is made by replacing the login path with /api/crashes. If the
        // replacement changes nothing, a fixed address is used.
        String loginUrl = "https://backend.example/api/auth/login";
        String url = loginUrl.replace("/api/auth/login", "/api/crashes");
        if (url.equals(loginUrl)) url = "https://backend.example/api/crashes";
        if (url.isEmpty()) return false;

        HttpURLConnection conn = null;
        try {
            UserSession session = new UserSession(ctx);

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(12_000);
            conn.setReadTimeout(20_000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");

            // The bearer token is attached only when the stored session has a non-empty one.
            String token = session.getToken();
            if (token != null && !token.isEmpty()) {
                conn.setRequestProperty("Authorization", "Bearer " + token);
            }

            byte[] body = payload.toString().getBytes(StandardCharsets.UTF_8);
            // Fixed-length streaming sends the exact byte count of the UTF-8 body, so the request
            // is not buffered or chunked.
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body);
            }

            // Only a 2xx status counts as accepted. Any exception, including a timeout (12 s to
            // connect, 20 s to read), returns false so callers keep the pending file.
            int code = conn.getResponseCode();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            Log.w(TAG, "HTTP upload error", e);
            return false;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    // ── Local store ──────────────────────────────────────────────────────
    /** The file the report was written to, or null if it could not be written. */
    public static File savePending(Context ctx, JSONObject payload) {
        // File names combine the current milliseconds with a random UUID, so two reports saved in
        // the same millisecond do not overwrite each other.
        File pending = null;
        try {
            File dir = new File(ctx.getFilesDir(), "crash_pending");
            if (!dir.exists()) dir.mkdirs();
            File f = new File(dir, "crash_" + System.currentTimeMillis()
                    + "_" + UUID.randomUUID() + ".json");
            try (FileOutputStream fos = new FileOutputStream(f)) {
                fos.write(payload.toString().getBytes(StandardCharsets.UTF_8));
            }
            pending = f;
        } catch (Exception e) {
            Log.w(TAG, "write pending failed", e);
        }
        // The popup flag is cleared even when the file could not be written.
        try {
            SharedPreferences uiPrefs = ctx.getApplicationContext()
                    .getSharedPreferences("CalbeTiaCrashUi", Context.MODE_PRIVATE);
            uiPrefs.edit().putBoolean("pending_crash_popup", false).commit();
        } catch (Exception ignored) {}
        return pending;
    }

    /**
     * Lines are joined with '\n' and the final line ending is dropped. For example, "a\r\nb\n" is
     * read as "a\nb". An empty file gives an empty string.
     */
    public static String readFile(File f) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(
                new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
            String line;
            while ((line = br.readLine()) != null) {
                if (sb.length() > 0) sb.append('\n');
                sb.append(line);
            }
        }
        return sb.toString();
    }

}
