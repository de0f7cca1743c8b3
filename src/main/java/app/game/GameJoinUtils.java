package app.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.game.SAMP;
import com.calbetia.roleplay.launcher.UpdateActivity;
import com.calbetia.roleplay.launcher.UpdateService;
import com.calbetia.roleplay.launcher.UserSession;
import com.calbetia.roleplay.launcher.ui.LobbyCharacterView;
import com.calbetia.roleplay.launcher.util.CustomRecyclerView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.ini4j.Wini;
import org.json.JSONException;
import org.json.JSONObject;

import app.timeout.Outcome;
import app.measurement.JoinAccessCallback;
import app.launcher.callbacks.FlagResetRunnable;
import app.errors.ErrorCallback;
import app.net.ErrorCallback2;

/**
 * Every member is static and the abstract modifier keeps the class from being instantiated, so the
 * fields below act as process-wide state shared by all callers and threads.
 */
public abstract class GameJoinUtils {

    public static AppCompatActivity currentActivity;
    /**
     * Null until the first getRemoteString call assigns it; nothing else in this class sets it, so
     * reads should go through getRemoteString.
     */
    public static FirebaseRemoteConfig remoteConfig;
    /**
     * Set to true right after the first fetch is started, not when that fetch finishes, so it only
     * means the config object exists and settings were requested.
     */
    public static boolean remoteConfigReady;
    /**
     * Declared volatile, so a write made on one thread is seen by reads on other threads without
     * extra locking.
     */
    public static volatile boolean busy;
    /** The server list has been asked for in this process (AuthActivity, after sign-in). */
    public static boolean serverListRequested;
    /**
     * Both stay null until ensurePrefs runs; they then point at the configlauncher preference file
     * and its editor.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;

    /**
     * Paths are relative to getCalbeTiaDir, and isGameInstalled requires each one to be a
     * non-empty regular file. Adding or renaming an entry changes when needsZipUpdate,
     * joinDefaultAndPlay and startGameDownload treat the game as missing.
     */
    public static final String[] gameFileNames = {
            "gta_sa.set", "data/gta.dat", "anim/anim.img", "texdb/gta3.img"
    };
    /**
     * Guards only writers in this process; another process appending to the same file is not
     * covered by this lock.
     */
    public static final Object traceLock = new Object();

    /**
     * -1 means no yaw frame is selected; saveRgbaCapture resets it whenever cached frames are
     * dropped.
     */
    public static volatile int yawIndex = -1;

    /**
     * Replaced only by saveRgbaCapture on frame 0, which recycles the previous bitmap.
     */
    public static volatile Bitmap characterBitmap;
    /**
     * Array of cached yaw frame bitmaps. At frame 0 and at the last frame of a multi-frame
     * capture, saveRgbaCapture recycles its bitmaps and sets the field to null, so code still
     * holding the old array sees recycled bitmaps.
     */
    public static volatile Bitmap[] yawFrames;

    public static String getRemoteString(String key) {
        // The first call builds the config and sets the ready flag. Later calls only read.
        if (!remoteConfigReady) {
            // getInstance returns the default app's shared config object, so every caller reads
            // the same activated values.
            remoteConfig = FirebaseRemoteConfig.getInstance();
            // A minimum fetch interval of zero lets a fetch go to the backend instead of reusing a
            // cached result, but only this first call ever fetches.
            remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(0L)
                    .build());
            // fetchAndActivate completes asynchronously. Lookups made before the fetched values
            // are activated read whatever was already active, or the in-app defaults.
            remoteConfig.fetchAndActivate().addOnCompleteListener(new CallbackAdapter(3));
            remoteConfigReady = true;
        }
        // Lookup order is active values, then defaults, then "". A missing key throws
        // no exception here: it reads as "".
        String result = remoteConfig.getString(key);
        // Every lookup, including empty results, is logged with its key and value.
        Log.e("RC_DEBUG", key + " = " + result);
        return result;
    }

    /** Converts {RRGGBB} color codes into HTML font tags. */
    public static CharSequence formatColors(String text) {
        if (text != null && !text.isEmpty()) {
            // The loop copies text into html one character at a time and swaps each colour code
            // for an opening font tag.
            StringBuilder html = new StringBuilder();
            int i = 0;
            // clr records whether a font tag is open, so the next code, or the end of the text,
            // knows to close it first.
            boolean clr = false;
            // count goes up once per loop pass, so it is positive for any non-empty text and the
            // converted html is what reaches Html.fromHtml.
            int count = 0;
            while (i < text.length()) {
                int end;
                // A colour code must be exactly '{' plus six characters plus '}' at i+7. Shorter
                // braces are copied as text.
                if (text.charAt(i) == '{' && (end = i + 7) < text.length() && text.charAt(end) == '}') {
                    // Each new colour closes the previous font tag, so tags never nest.
                    if (clr) {
                        html.append("</font>");
                    }
                    html.append("<font color=#");
                    // The pre-increment skips the '{' and stops before the '}', copying exactly
                    // the six characters between them. They are not checked for hex digits, so
                    // "{ZZZZZZ}" also becomes a font tag.
                    while (++i < end) {
                        html.append(text.charAt(i));
                    }
                    html.append('>');
                    // i lands on the '}' and the i++ below steps past it. "{FF0000}Hi" becomes
                    // <font color=#FF0000>Hi</font>.
                    i = end;
                    clr = true;
                } else {
                    // Any other character, including '<' or '&', is copied unchanged, and
                    // Html.fromHtml then reads it as markup.
                    html.append(text.charAt(i));
                }
                i++;
                count++;
            }
            if (clr) {
                html.append("</font>");
            }
            // Newlines become <br/> because Html.fromHtml folds them into spaces.
            return Html.fromHtml(count > 0 ? html.toString().replace("\n", "<br/>") : text);
        }
        // Null or empty input yields an empty string instead of an empty Spanned.
        return "";
    }

    public static boolean hasCalbeTiaFiles() {
        // Any Throwable during the check, for example from restricted storage access, makes the
        // method report false.
        try {
            File fivemDir = getCalbeTiaDir();
            if (fivemDir.exists() && fivemDir.isDirectory()) {
                // listFiles returns null when the path cannot be read. One file or subdirectory of
                // any kind is enough for true.
                File[] files = fivemDir.listFiles();
                if (files != null && files.length > 0) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static File getCalbeTiaDir() {
        // Only a path is built; nothing is created. Callers that write below it create the
        // directories themselves.
        File documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        if (documents == null) {
            // Fallback used only when the public Documents directory is null.
            return new File("/sdcard/Documents/CalbeTia");
        }
        return new File(documents, "CalbeTia");
    }

    public static String getBackendHost(Context context) {
        if (context == null) {
            return "";
        }
        // The application context is used, so the same backend_join file is read whichever
        // activity or service calls.
        android.content.SharedPreferences sp = context.getApplicationContext()
                .getSharedPreferences("backend_join", Context.MODE_PRIVATE);
        // Key h is written only by storeBackendJoin after normalizeHost, so a stored value has
        // already passed the loopback, IPv4 and dot checks.
        String host = sp.getString("h", "");
        return host != null ? host.trim() : "";
    }

    public static void writeJoinTrace(String tag, String msg) {
        // A null message is logged as an empty string.
        if (msg == null) msg = "";
        // A new SimpleDateFormat is built per call because that class is not thread-safe, and
        // sharing one instance between callers could garble timestamps.
        String line = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date())
                + " [" + tag + "] " + msg;
        // Logcat gets only the message, while the file line carries the timestamp and tag, in the
        // form "HH:mm:ss.SSS [W] text". Any tag other than E or W goes to the info level.
        if ("E".equals(tag)) {
            Log.e("CalbeTiaJoin", msg);
        } else if ("W".equals(tag)) {
            Log.w("CalbeTiaJoin", msg);
        } else {
            Log.i("CalbeTiaJoin", msg);
        }
        // One lock covers trimming and appending, so writers in this process do not interleave the
        // two.
        synchronized (traceLock) {
            try {
                // The directory is looked up on every write, so the log follows getCalbeTiaDir,
                // including its fallback path when Documents is null.
                File dir = getCalbeTiaDir();
                File f = new File(dir, "join_trace.log");
                File parent = f.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // Once the log passes 512 KiB (524,288 bytes) it is cut to its last 400 lines
                // before the new line is appended.
                if (f.exists() && f.length() > 512 * 1024) {
                    trimJoinTrace(f);
                }
                // FileWriter in append mode adds the line at the end, and try-with-resources
                // closes the writer on every path. A storage error drops the file line silently,
                // but the logcat copy was already written.
                try (PrintWriter pw = new PrintWriter(new FileWriter(f, true))) {
                    pw.println(line);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /** Rewrites the given file with the last 400 lines of the join trace. */
    public static void trimJoinTrace(File f) {
        // Lines are read from the trace path built by getCalbeTiaDir, not from f. writeJoinTrace
        // passes that same file, so there the two agree.
        ArrayList<String> lines = new ArrayList<>();
        File dir = getCalbeTiaDir();
        File trace = new File(dir, "join_trace.log");
        if (trace.isFile()) {
            // The reader goes line by line, so even a large log only ever holds the 400-line
            // window in memory.
            try (BufferedReader br = new BufferedReader(new FileReader(trace))) {
                String l;
                while ((l = br.readLine()) != null) {
                    lines.add(l);
                    // Holds a rolling window: once more than 400 lines are held the oldest is
                    // dropped.
                    if (lines.size() > 400) lines.remove(0);
                }
            } catch (Exception ignored) {
            }
        }
        // If the trace could not be read, the list is empty and f is truncated to nothing.
        try (PrintWriter pw = new PrintWriter(new FileWriter(f, false))) {
            for (String s : lines) {
                pw.println(s);
            }
        } catch (Exception ignored) {
        }
    }

    public static void logInfo(String msg) {
        writeJoinTrace("I", msg);
    }

    public static void logJoinState(Context context, String event) {
        // The finished line reads "event | joining=... timer=... elapsedMs=...", with host, port,
        // hasTarget and gameInstalled appended when a context is given.
        StringBuilder line = new StringBuilder().append(event).append(" | ");
        StringBuilder state = new StringBuilder("joining=");
        state.append(LiveStreamStatus.active);
        state.append(" timer=");
        state.append(LiveStreamStatus.timerState());
        state.append(" elapsedMs=");
        state.append(LiveStreamStatus.elapsedMs());
        // Without a context only the LiveStreamStatus fields are logged. The installed check is
        // skipped too, although it needs no context.
        if (context != null) {
            state.append(" host=");
            state.append(getBackendHost(context));
            state.append(" port=");
            state.append(getBackendPort(context));
            state.append(" hasTarget=");
            // A target exists only with a non-empty host and a positive port.
            state.append(!getBackendHost(context).isEmpty() && getBackendPort(context) > 0);
            state.append(" gameInstalled=");
            state.append(isGameInstalled());
        }
        logInfo(line.append(state.toString()).toString());
    }

    /** A new sign-in: join access kept for the previous account no longer applies. */
    public static void onSessionStarted() {
        // When CrashReporter.application is null, nothing is cleared and stored join access stays
        // in place.
        Context app = CrashReporter.application;
        if (app != null) {
            // clear removes every key in join_credential. apply empties the in-memory copy at once
            // and writes to disk in the background.
            app.getSharedPreferences("join_credential", Context.MODE_PRIVATE).edit().clear().apply();
        }
    }

    public static void ensurePrefs(FragmentActivity activity) {
        // Must run before prefs or prefsEditor are used. Each call makes a new Editor, so changes
        // left uncommitted on the previous one are not carried over.
        prefsEditor = (prefs = activity.getSharedPreferences("configlauncher", Context.MODE_PRIVATE)).edit();
    }

    /**
     * Names here are never deleted by deleteExtraFiles, nor are files ending in .bgpart or
     * .bgpending.
     */
    public static boolean isProtectedFile(String name) {
        // Names are compared exactly and case-sensitively, unlike the case-insensitive
        // calbetia.zip and directory checks in deleteExtraFiles.
        if (name == null) return false;
        return "samp_log.txt".equals(name) || "svlog.txt".equals(name)
                || "gtasatelem.set".equals(name) || "GTASAMP10.b".equals(name)
                || ".htaccess".equals(name) || "settings.ini".equals(name)
                || ".nomedia".equals(name) || ".fx_ready".equals(name)
                || ".fx_sizes.json".equals(name) ||
                ".skip_online_gate_once".equals(name)
                || ".skip_online_gate_latched".equals(name)
                || ".fx_zip_version".equals(name) || "force_first_spawn".equals(name)
                || "join_trace.log".equals(name)
                || name.endsWith(".bgpart")
                || name.endsWith(".bgpending");
    }

    /**
     * Deletes files under {@code dir} that are not part of the expected package list.
     * The number of deleted files is added to {@code deleted[0]}.
     */
    public static void deleteExtraFiles(File root, File dir, HashSet<String> expected, int[] deleted) {
        // An unreadable directory is skipped without counting anything.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // root stays fixed through the recursion while dir descends. deleted is a one-element
        // array, so every level adds to the same running total.
        for (File child : files) {
            if (child == null) {
                continue;
            }
            // Directories are handled first, so a directory that happens to carry a protected name
            // is still walked, and it may be removed once empty.
            if (child.isDirectory()) {
                // A directory named CalbeTia directly under root is removed whole, and each of its
                // files is counted.
                if ("CalbeTia".equalsIgnoreCase(child.getName()) && dir.equals(root)) {
                    // The equality test is against root itself, so a CalbeTia directory deeper
                    // down is walked like any other.
                    deleted[0] += deleteAndCount(child);
                } else {
                    deleteExtraFiles(root, child, expected, deleted);
                    // Subdirectories left empty after the pass are deleted but not counted.
                    File[] remaining = child.listFiles();
                    if (remaining != null && remaining.length == 0) {
                        child.delete();
                    }
                }
            } else if (child.isFile()) {
                String name = child.getName();
                // Protected names are skipped before anything else, at any depth and whatever the
                // expected list says.
                if (isProtectedFile(name)) {
                    continue;
                }
                // calbetia.zip is removed at any depth, regardless of the expected list.
                if ("calbetia.zip".equalsIgnoreCase(name)) {
                    if (child.delete()) {
                        // Only a successful delete is counted; a failed one leaves the file and
                        // the count unchanged.
                        deleted[0]++;
                    }
                    continue;
                }
                String relative = null;
                try {
                    // Canonical paths resolve links and dot segments, so root and child are
                    // compared in the same form. For root /a/b and file /a/b/data/gta.dat the
                    // relative path becomes data/gta.dat.
                    String rootPath = root.getCanonicalPath();
                    String childPath = child.getCanonicalPath();
                    // Files whose canonical path resolves outside root get no relative path and
                    // are kept.
                    if (childPath.startsWith(rootPath)) {
                        String rest = childPath.substring(rootPath.length());
                        if (rest.startsWith(File.separator)) {
                            rest = rest.substring(1);
                        }
                        // normalizeRelativePath turns backslashes into slashes, so the lookup can
                        // match entries written with forward slashes.
                        relative = normalizeRelativePath(rest);
                    }
                } catch (Exception e) {
                    // If canonical resolution throws, absolute paths are used instead, and either
                    // separator is stripped.
                    String rootPath = root.getAbsolutePath();
                    String childPath = child.getAbsolutePath();
                    if (childPath.startsWith(rootPath)) {
                        String rest = childPath.substring(rootPath.length());
                        if (rest.startsWith("/") || rest.startsWith("\\")) {
                            rest = rest.substring(1);
                        }
                        relative = normalizeRelativePath(rest);
                    }
                }
                // An empty path means the file resolved to root itself. Null or empty paths are
                // always kept.
                if (relative == null || relative.isEmpty()) {
                    continue;
                }
                String lower = relative.toLowerCase(Locale.US);
                // Generated texture sources and radar images are kept even if not listed
                if ((lower.startsWith("texdb/txd/src/") || lower.startsWith("mods/radar/"))
                        && lower.endsWith(".png")) {
                    continue;
                }
                // The exact match is tried first; otherwise an entry equal to the path ignoring
                // case also keeps the file.
                if (expected.contains(relative)) {
                    continue;
                }
                boolean listed = false;
                // Without an exact hit, every entry is lower-cased and compared, so each such file
                // costs one full pass over expected.
                for (String entry : expected) {
                    if (entry != null && entry.toLowerCase(Locale.US).equals(lower)) {
                        listed = true;
                        break;
                    }
                }
                // A file that fails to delete is neither counted nor logged and stays on disk.
                if (!listed && child.delete()) {
                    deleted[0]++;
                    Log.d("GamePackageSync", "Deleted extra: ".concat(relative));
                }
            }
        }
    }

    public static String normalizeRelativePath(String path) {
        if (path == null) {
            return "";
        }
        // Backslashes become slashes before trimming, so Windows-style and padded input normalise
        // the same way.
        String result = path.replace('\\', '/').trim();
        // ".\\a\\b" becomes "a/b"; "/x/y" becomes "x/y". Only one leading slash is removed after
        // the "./" prefixes.
        while (result.startsWith("./")) {
            result = result.substring(2);
        }
        return result.startsWith("/") ? result.substring(1) : result;
    }

    /**
     * Blocking: the call waits up to the timeouts for a response, so it has to run off the main
     * thread to give a real answer.
     */
    public static boolean canReachServer(Context context) {
        String httpsUrl = "https://backend.example/api/launcher/client";
        if (httpsUrl.trim().isEmpty()) {
            return hasNetworkConnection(context);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(httpsUrl).openConnection();
            // Worst case the probe blocks about 9 seconds: 4 to connect and 5 to read.
            conn.setConnectTimeout(4000);
            conn.setReadTimeout(5000);
            // HttpURLConnection follows redirects only within the same protocol. A cross-protocol
            // 3xx comes back as is, and since it is below 500 it still counts as reachable.
            conn.setInstanceFollowRedirects(true);
            // Caching is disabled so that a stored reply cannot make the server look reachable.
            conn.setUseCaches(false);
            conn.setRequestProperty("Cache-Control", "no-cache");
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            // Any reply from 1 to 499 counts as reachable, including 401 or 404. 5xx, a missing
            // code or any exception count as unreachable.
            return code > 0 && code < 500;
        } catch (Exception ignored) {
            return false;
        } finally {
            // disconnect releases the connection on every path, including after an exception.
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static String toAbsoluteUrl(String path) {
        // Relative paths get a leading slash and the backend host. Full http/https URLs come back
        // trimmed; null or blank gives "".
        if (path != null && !path.trim().isEmpty()) {
            String url = path.trim();
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                if (!url.startsWith("/")) {
                    // A path without a leading slash gets one, so "img/a.png" and "/img/a.png"
                    // both map to the same backend URL.
                    url = "/".concat(url);
                }
                url = "https://backend.example" + url;
            }
            return url;
        }
        return "";
    }

    public static String getCharacterUrl() {
        // The character endpoint is built by swapping the login path; both branches return the
        // same URL.
        String url = "https://backend.example/api/auth/login".replace("/api/auth/login", "/api/user/character");
        if (!url.equals("https://backend.example/api/auth/login")) {
            return url;
        }
        return "https://backend.example/api/user/character";
    }

    public static int detectTextureFormat(Context ctx) {
        // A null context skips the stored override and goes straight to the file scan.
        int saved =
                ctx != null ? ctx.getSharedPreferences("CalbeTiaDownload", Context.MODE_PRIVATE)
                        .getInt("package_gpu", 0) : 0;
        // A positive format stored by setPackageGpu overrides the scan.
        if (saved > 0) return saved;
        try {
            // The scan looks only at file names under texdb, never at file contents.
            File texDir = new File(getCalbeTiaDir(), "texdb");
            if (texDir.isDirectory()) {
                File[] files = texDir.listFiles();
                if (files != null) {
                    boolean hasEtc = false, hasDxt = false, hasPvr = false;
                    // The scan covers texdb and one level of subdirectories. It matches ".etc.",
                    // ".dxt." or ".pvr." in lower-cased names.
                    for (File f : files) {
                        if (f == null) continue;
                        if (f.isFile()) {
                            String n = f.getName()
                                    .toLowerCase();
                            // The else-if chain records one format per file, so a name that
                            // contains both ".etc." and ".dxt." counts as ETC only.
                            if (n.contains(".etc.")) hasEtc = true;
                            else if (n.contains(".dxt.")) hasDxt = true;
                            else if (n.contains(".pvr.")) hasPvr = true;
                        } else if (f.isDirectory()) {
                            // Only one level down is scanned; files in texdb/a/b are not seen.
                            File[] sub = f.listFiles();
                            if (sub != null) {
                                for (File sf : sub) {
                                    if (sf == null || !sf.isFile()) continue;
                                    String n = sf.getName()
                                            .toLowerCase();
                                    if (n.contains(".etc.")) hasEtc = true;
                                    else if (n.contains(".dxt.")) hasDxt = true;
                                    else if (n.contains(".pvr.")) hasPvr = true;
                                }
                            }
                        }
                    }
                    // Priority is ETC (2), then DXT (1), then PVR (3), whatever order files appear
                    // in. 0 means unknown or a failed scan.
                    if (hasEtc) {
                        return 2;
                    }
                    if (hasDxt) {
                        return 1;
                    }
                    if (hasPvr) {
                        return 3;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        // 0 also comes from a missing texdb directory, an unreadable listing, or names that match
        // no format.
        return 0;
    }

    public static boolean isBannedResponse(JSONObject obj) {
        // obj must not be null. A missing code reads as "", so only the boolean flags can mark
        // such a response as banned.
        String code = obj.optString("code", "");
        // These two codes are never treated as a ban, even if ban flags are also set.
        if ("other_device".equalsIgnoreCase(code) || "device_account_exists".equalsIgnoreCase(code)) {
            return false;
        }
        // Example: {"code":"x","deviceBanned":true} is a ban, while
        // {"code":"other_device","banned":true} is not, because the exclusion above runs first.
        return "no_access".equalsIgnoreCase(code) || obj.optBoolean("noAccess", false) ||
                obj.optBoolean("banned", false) || obj.optBoolean("deviceBanned", false) ||
                "banned".equalsIgnoreCase(code);
    }

    public static void runOnUi(Activity activity, Runnable r) {
        if (r == null) {
            return;
        }
        // With no activity the runnable runs at once on the calling thread.
        if (activity == null) {
            r.run();
            return;
        }
        // runOnUiThread runs r at once when called on the UI thread and otherwise posts it to the
        // UI queue, so r may not have run yet when this returns.
        activity.runOnUiThread(r);
    }

    public static boolean isGameInstalled() {
        // Only existence and non-zero length are checked, so a truncated file left by an
        // interrupted extraction still passes.
        try {
            File dir = getCalbeTiaDir();
            if (!dir.exists() || !dir.isDirectory()) {
                return false;
            }
            // All four files in gameFileNames must exist as regular files with non-zero length.
            for (String name : gameFileNames) {
                // new File(dir, "data/gta.dat") resolves the nested name below the data
                // subdirectory.
                File f = new File(dir, name);
                if (!f.exists() || !f.isFile() || f.length() <= 0) {
                    return false;
                }
            }
            return true;
        } catch (Throwable t) {
            Log.w("GameFilesChecker", "isInstalled check failed", t);
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        // A connected network state answers without any I/O. The slower probe runs only when the
        // state reports no usable connection.
        if (hasNetworkConnection(context)) {
            return true;
        }
        // The fallback is a blocking HTTP probe. On the main thread Android throws for network
        // use, which the probe reports as unreachable.
        return canReachServer(context);
    }

    public static boolean isNetworkErrorMessage(String raw) {
        // raw must be non-null; matching ignores case.
        if (raw.isEmpty()) {
            return false;
        }
        // Example: "java.net.UnknownHostException: Unable to resolve host" matches both on
        // "unknownhost" and on "unable to resolve host".
        String lower = raw.toLowerCase(Locale.US);
        return lower.contains("unable to resolve host")
                || lower.contains("no address associated")
                || lower.contains("network is unreachable")
                || lower.contains("failed to connect to")
                || lower.contains("cleartext communication")
                || lower.contains("unknownhost")
                || lower.contains("enotfound");
    }

    public static boolean needsZipUpdate(int versionCode, String versionName, boolean forceRedownload) {
        // Missing data wins over every version rule, so even with forceRedownload false an absent
        // game returns true.
        if (!isGameInstalled()) {
            return true;
        }
        // The stored version is consulted only when forceRedownload is set and versionCode is
        // positive. Missing game files always need the zip.
        if (forceRedownload && versionCode > 0) {
            // getZipVersionCode reads .fx_zip_version, which saveZipVersion writes; 0 means absent
            // or unreadable.
            int saved = getZipVersionCode();
            // With no stored version, the current one is recorded and accepted without
            // downloading. After that, 13 against a stored 12 returns true.
            if (saved <= 0) {
                saveZipVersion(versionCode, versionName != null ? versionName : "");
                Log.i("CalbeTiaZipVersion", "Adopted current CalbeTia zip version without re-download: "
                        + versionName + " (" + versionCode + ")");
                return false;
            }
            return versionCode > saved;
        }
        // Without forceRedownload, or with a code of 0 or less, an installed game never needs the
        // zip here.
        return false;
    }

    /**
     * Shares the class lock with getZipVersionCode, so a read never sees a half-written file from
     * this process.
     */
    public static synchronized void saveZipVersion(int versionCode, String versionName) {
        try {
            // The directory is created if needed, because the version file may be the first thing
            // written there.
            File dir = getCalbeTiaDir();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            JSONObject json = new JSONObject();
            // Negative codes are stored as 0, and getZipVersionCode treats 0 as "none".
            json.put("version_code", Math.max(0, versionCode));
            json.put("version_name", versionName != null ? versionName.trim() : "");
            // The at timestamp is stored only for the record; getZipVersionCode reads just
            // version_code.
            json.put("at", System.currentTimeMillis());
            File versionFile = new File(getCalbeTiaDir(), ".fx_zip_version");
            // FileOutputStream without append replaces any earlier content, so the file always
            // holds one JSON object and a newline.
            try (FileOutputStream out = new FileOutputStream(versionFile)) {
                out.write((json.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                // The file is synced to disk so the version survives a sudden shutdown.
                out.getFD().sync();
            }
            Log.i("CalbeTiaZipVersion", "Saved CalbeTia zip version " + versionName + " (" + versionCode + ")");
        } catch (Throwable t) {
            // Failures are logged and swallowed, so callers get no signal; the next
            // getZipVersionCode then sees the old version or none.
            Log.w("CalbeTiaZipVersion", "save failed", t);
        }
    }

    public static synchronized int getZipVersionCode() {
        try {
            File versionFile = new File(getCalbeTiaDir(), ".fx_zip_version");
            // A missing or empty file reads as 0, which needsZipUpdate treats as no recorded
            // version and adopts the current one.
            if (versionFile.isFile() && versionFile.length() > 0L) {
                // At most 4096 bytes are read in a single call. Unreadable or unparsable content
                // yields 0.
                byte[] buf = new byte[(int) Math.min(versionFile.length(), 4096L)];
                try (FileInputStream in = new FileInputStream(versionFile)) {
                    int read = in.read(buf);
                    if (read <= 0) {
                        return 0;
                    }
                    // Math.max keeps a negative stored code from escaping. Files written by
                    // saveZipVersion already hold a clamped value.
                    return Math.max(0,
                            new JSONObject(new String(buf, 0, read, StandardCharsets.UTF_8)).optInt("version_code", 0));
                }
            }
            return 0;
        } catch (Throwable t) {
            Log.w("CalbeTiaZipVersion", "getVersionCode failed", t);
            return 0;
        }
    }

    public static void showJoinStatus(Activity activity, String title, String detail) {
        // The status is recorded even when there is no activity to refresh.
        LiveStreamStatus.updateStatus(title, detail);
        if (activity == null) {
            return;
        }
        // Posting through runOnUiThread lets callers on any thread use this method;
        // FlagResetRunnable runs on the UI thread.
        activity.runOnUiThread(new FlagResetRunnable(1));
    }

    public static boolean isYawSkinActive(Context context, int skinId) {
        // Checked first, so a null context returns false here.
        if (!hasYawAtlas(context)) {
            return false;
        }
        SharedPreferences sp = context.getApplicationContext()
                .getSharedPreferences("CalbeTiaLobbyAppearance", Context.MODE_PRIVATE);
        // yaw_skin is written by saveRgbaCapture together with yaw_count, so it names the skin the
        // stored frames were captured for.
        return sp.getInt("yaw_skin", -1) == skinId;
    }

    public static void startGameDownload(Context context, boolean launchAfterDownload) {
        if (context == null) {
            return;
        }
        // The install check reads the file system on the calling thread before either intent is
        // built.
        boolean installed = isGameInstalled();
        boolean packageMissing = !installed;
        // When the package is present and the online gate is skipped, nothing opens.
        if (installed && PostDownloadGate.shouldSkipOnlineGate(context)) {
            Log.i("GameDownloadPrompt",
                    "startDownload skipped \u2014 dev gate (package present)");
            return;
        }
        // A running download reopens the update screen. CLEAR_TOP with SINGLE_TOP reuses an
        // existing instance instead of stacking a new one.
        if (UpdateService.isDownloadActive()) {
            // This branch uses the same extras and flags as the normal path below but skips the
            // log line and the transition override.
            Intent intent =
                    new Intent(context, UpdateActivity.class);
            intent.putExtra("mode", "GameDataUpdate");
            intent.putExtra("launchGame", launchAfterDownload);
            // Both paths send forceRedownload false and pass launchAfterDownload through as
            // launchGame.
            intent.putExtra("forceRedownload", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return;
        }
        Intent intent = new Intent(context, UpdateActivity.class);
        intent.putExtra("mode", "GameDataUpdate");
        intent.putExtra("launchGame", launchAfterDownload);
        intent.putExtra("forceRedownload", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        boolean fromActivity = context instanceof Activity;
        if (!fromActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Log.i("GameDownloadPrompt",
                "startDownload packageMissing=" + packageMissing + " force=false");
        context.startActivity(intent);
        // The transition override only applies when launched from an Activity.
        if (fromActivity) {
            ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
        }
    }

    public static int getSkinId(Context context) {
        // A null context reads as skin 0, the same value used for an out-of-range stored id.
        if (context == null) {
            return 0;
        }
        SharedPreferences sp = context.getApplicationContext()
                .getSharedPreferences("CalbeTiaLobbyAppearance", Context.MODE_PRIVATE);
        // skin_id is written by saveSkinSelection and saveRgbaCapture; saveSkinSelection clamps it
        // to 0 to 311 first, and this read clamps again.
        int skinId = sp.getInt("skin_id", 0);
        // Valid skin ids are 0 to 311; anything else reads as 0.
        if (skinId < 0 || skinId > 311) {
            return 0;
        }
        return skinId;
    }

    public static String skinPreviewUrl(int skinId) {
        // Out-of-range ids fall back to 0, so skinPreviewUrl(500) and skinPreviewUrl(0) return the
        // same URL.
        if (skinId < 0 || skinId > 311) {
            skinId = 0;
        }
        return "https://backend.example/api/skins/" + skinId + "/preview";
    }

    public static String skinImageUrl(int skinId) {
        // Same clamp as skinPreviewUrl: an id of -5 or 400 yields the image for skin 0.
        if (skinId < 0 || skinId > 311) {
            skinId = 0;
        }
        return "https://assets.open.mp/assets/images/skins/" + skinId + ".png";
    }

    /** Catmull-Rom interpolation between p1 and p2 at position x. */
    public static float cubicInterpolate(float p0, float p1, float p2, float p3, float x) {
        // At x = 0 the result is p1 and at x = 1 it is p2; in between it can overshoot the range
        // of the inputs, which is why resampleYawAtlas clamps every result. Four equal inputs of
        // 10 give 10 for any x.
        float x2 = x * x;
        float negP0 = -p0;
        return ((p1 * 3.0F + negP0 - p2 * 3.0F + p3) * (x2 * x)
                + ((4.0F * p2 + (p0 * 2.0F - 5.0F * p1) - p3) * x2 + ((negP0 + p2) * x + p1 * 2.0F))) * 0.5F;
    }

    public static int clampColor(float v) {
        // Values round half up: 254.5 gives 255.
        if (v < 0f) {
            return 0;
        }
        if (v > 255f) {
            return 255;
        }
        // Math.round on a float returns an int rounded half up, so 127.4 gives 127 and 127.5 gives
        // 128.
        return Math.round(v);
    }

    /** Bicubic resample of the source bitmap to {@code count} x 1600 pixels. */
    public static Bitmap resampleYawAtlas(Bitmap src, int count) {
        // src must be unrecycled and count at least 1. The output is count pixels wide and always
        // 1600 high, whatever the source height.
        final int outH = 1600;
        int srcW = src.getWidth();
        int srcH = src.getHeight();
        // The whole source is copied into an int array once, so the sampling below reads memory
        // rather than calling into the bitmap per pixel.
        int[] pixels = new int[srcW * srcH];
        src.getPixels(pixels, 0, srcW, 0, 0, srcW, srcH);
        int[] out = new int[count * outH];

        int maxX = srcW - 1;
        // Output columns span the source from edge to edge. With srcW = 801 and count = 9, sx =
        // 100, so column 8 samples source column 800. Math.max avoids division by zero when count
        // is 1.
        float sx = (float) maxX / Math.max(1, count - 1);
        int maxY = srcH - 1;
        // For 1600 output rows from a 3200-pixel source, sy = 3199/1599, about 2.0006.
        float sy = (float) maxY / Math.max(1, outH - 1);

        for (int y = 0; y < outH; y++) {
            // Each output row maps to a fractional source row: with sy about 2.0006 and y = 1, py
            // is about 2.0006, iy is 2 and fy is about 0.0006.
            float py = y * sy;
            int iy = (int) Math.floor(py);
            float fy = py - iy;
            for (int x = 0; x < count; x++) {
                // With sx = 100 and x = 3, px is 300, ix is 300 and fx is 0, so that output column
                // takes source column 300 exactly before vertical resampling.
                float px = x * sx;
                int ix = (int) Math.floor(px);
                float fx = px - ix;

                // For each output pixel these hold four horizontally interpolated values per
                // channel, one for each of the four tap rows.
                int[] rowA = new int[4];
                int[] rowR = new int[4];
                int[] rowG = new int[4];
                int[] rowB = new int[4];

                for (int m = -1; m <= 2; m++) {
                    int[] a = new int[4];
                    int[] r = new int[4];
                    int[] g = new int[4];
                    int[] b = new int[4];
                    // m runs from -1 to 2, taking the row above iy, iy itself and the two rows
                    // below.
                    int yy = iy + m;
                    // Taps outside the source are clamped to the nearest edge row or column.
                    int row = yy < 0 ? 0 : Math.min(yy, maxY);
                    for (int n = -1; n <= 2; n++) {
                        int xx = ix + n;
                        int c = pixels[row * srcW + (xx < 0 ? 0 : Math.min(xx, maxX))];
                        int s = n + 1;
                        // Channels are unpacked from ARGB ints: alpha in bits 24-31, red 16-23,
                        // green 8-15 and blue 0-7.
                        a[s] = (c >>> 24) & 0xFF;
                        r[s] = (c >>> 16) & 0xFF;
                        g[s] = (c >>> 8) & 0xFF;
                        b[s] = c & 0xFF;
                    }
                    int s = m + 1;
                    // Each of the four rows is interpolated horizontally at fx and clamped to
                    // 0-255. The four results are then interpolated vertically at fy.
                    rowA[s] = clampColor(cubicInterpolate(a[0], a[1], a[2], a[3], fx));
                    rowR[s] = clampColor(cubicInterpolate(r[0], r[1], r[2], r[3], fx));
                    rowG[s] = clampColor(cubicInterpolate(g[0], g[1], g[2], g[3], fx));
                    rowB[s] = clampColor(cubicInterpolate(b[0], b[1], b[2], b[3], fx));
                }

                // Vertical pass: the four clamped row results are interpolated at fy and clamped
                // again.
                int av = clampColor(cubicInterpolate(rowA[0], rowA[1], rowA[2], rowA[3], fy));
                int rv = clampColor(cubicInterpolate(rowR[0], rowR[1], rowR[2], rowR[3], fy));
                int gv = clampColor(cubicInterpolate(rowG[0], rowG[1], rowG[2], rowG[3], fy));
                int bv = clampColor(cubicInterpolate(rowB[0], rowB[1], rowB[2], rowB[3], fy));

                // Alpha below 4 becomes fully transparent, so faint ringing at the silhouette edge
                // does not survive.
                out[y * count + x] = av < 4 ? 0 : Color.argb(av, rv, gv, bv);
            }
        }

        // ARGB_8888 keeps the full alpha channel that the silhouette cut-off above depends on.
        Bitmap yaw = Bitmap.createBitmap(count, outH, Bitmap.Config.ARGB_8888);
        yaw.setPixels(out, 0, count, 0, 0, count, outH);
        return yaw;
    }

    public static void joinDefaultAndPlay(FragmentActivity activity, Runnable onDone) {
        // A null or finishing activity still gets onDone, run inline when activity is null.
        if (activity == null || activity.isFinishing()) {
            runOnUi(activity, onDone);
            return;
        }
        // The session id is captured once, so a join cancelled or restarted while credentials are
        // fetched can be told apart from this one.
        long session = LiveStreamStatus.sessionId;
        // A cancelled join returns without calling onDone.
        if (!LiveStreamStatus.isCurrent(session)) {
            logWarn("joinDefaultAndPlay aborted \u2014 join not active");
            return;
        }
        // The status is shown before the ABI and install checks, so the user sees progress even
        // when this path ends in a download.
        showJoinStatus(activity, "Getting join access...", "Please wait");
        String[] abis = android.os.Build.SUPPORTED_ABIS;
        // Only the primary ABI is checked; a device reporting x86 first gets the warning but the
        // join continues.
        boolean x86Phone =
                abis != null && abis.length > 0 && (abis[0] != null ? abis[0] : "").startsWith("x86");
        if (x86Phone) {
            Log.w("DefaultServerJoiner",
                    "Play on x86 \u2014 arm64 GTASA under NDK translation often SIGSEGVs");
            Toast.makeText(activity,
                    "\u0626\u0627\u06af\u0627\u062f\u0627\u0631\u06cc: \u0626\u06cc\u0645\u0648\u0644\u06d5\u06cc\u062a\u06d5\u0631\u06cc x86 \u0632\u06c6\u0631\u062c\u0627\u0631 \u06cc\u0627\u0631\u06cc \u062f\u06d5\u0634\u06a9\u06ce\u0646\u06ce\u062a \u2014 \u0645\u06c6\u0628\u0627\u06cc\u0644\u06cc ARM \u0628\u06d5\u06a9\u0627\u0631\u0628\u0647\u06ce\u0646\u06d5",
                    Toast.LENGTH_LONG).show();
        }
        // onDone runs before the download screen opens, and this join ends there.
        if (!isGameInstalled()) {
            showJoinStatus(activity, "Game files missing", "Download required");
            runOnUi(activity, onDone);
            startGameDownload(activity, false);
            return;
        }
        // The captured session, activity and onDone go to JoinAccessCallback with the credential
        // request; the two boolean flags are passed as they stand.
        JoinCredentials.requestJoinCredential(activity, new JoinAccessCallback(session, activity, onDone), true, false);
    }

    public static boolean hasNetworkConnection(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // Each step that yields null means there is no usable network, and the method returns
            // false.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            Network activeNetwork = cm.getActiveNetwork();
            if (activeNetwork == null) {
                return false;
            }
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(activeNetwork);
            if (capabilities == null) {
                return false;
            }
            // A network without the internet capability, such as a local-only link, is treated as
            // offline.
            if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                return false;
            }
            // A validated network counts as online. An unvalidated one still counts if it runs
            // over Wi-Fi, cellular, Ethernet or VPN.
            if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                return true;
            }
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        } catch (Exception ignored) {
            // Any exception while querying connectivity counts as connected.
            return true;
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        // try-with-resources closes both streams even when a read or write throws; the IOException
        // itself reaches the caller.
        try (FileInputStream in = new FileInputStream(src);
                FileOutputStream out = new FileOutputStream(dst)) {
            // A 256 KiB buffer; the loop stops when read returns -1 at end of file.
            byte[] buf = new byte[256 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // The copy is synced before both streams close; dst is overwritten.
            out.getFD().sync();
        }
    }

    public static void deleteRecursive(File file) {
        // Children are removed first because File.delete cannot remove a non-empty directory.
        // Delete results are ignored, so anything left over stays without notice.
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File child : files) {
                    deleteRecursive(child);
                }
            }
            file.delete();
        }
    }

    /** Deletes the file or directory tree and returns the number of regular files removed. */
    public static int deleteAndCount(File file) {
        // Counts every regular file visited, whether or not its delete succeeded; directories are
        // not counted.
        int count = 0;
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                // An unreadable directory adds 0 to the count, and its own delete is still
                // attempted, which fails if it has contents.
                File[] files = file.listFiles();
                if (files != null) {
                    int sum = 0;
                    for (File child : files) {
                        // Example: a directory holding two files plus a subdirectory with one file
                        // returns 3.
                        sum += deleteAndCount(child);
                    }
                    count = sum;
                }
            } else {
                count = 1;
            }
            file.delete();
        }
        return count;
    }

    /**
     * Blocking download of zipUrl into partFile, moved to zipFile on success. Progress goes to
     * callback.onProgress, and the returned Outcome carries success or an error text. Only
     * IOException is caught, so other exceptions reach the caller.
     */
    public static Outcome downloadZip(OkHttpClient client,
            String zipUrl,
            File partFile,
            File zipFile,
            long expectedSize,
            ErrorCallback2 callback) {
        // An existing zip is accepted without a request when no size is expected, or when its
        // length matches the expected size.
        if (zipFile.isFile() && (expectedSize <= 0 || zipFile.length() == expectedSize)) {
            return new Outcome(true, "");
        }
        // Bytes already in the part file are resumed with a Range request starting at that offset.
        long downloaded = partFile.isFile() ? partFile.length() : 0;
        // partFile survives between calls, so a failed or short download resumes from its current
        // length next time.
        Request.Builder b = new Request.Builder();
        b.url(zipUrl);
        // Identity encoding keeps the byte offsets and sizes in terms of the raw file, so a
        // resumed Range lines up with the part file.
        b.header("Accept-Encoding", "identity");
        if (downloaded > 0) {
            // For a 40 MiB part file the header reads bytes=41943040-, asking for everything after
            // the bytes already stored.
            b.header("Range", "bytes=" + downloaded + "-");
        }
        // execute runs the request on the calling thread; try-with-resources closes the response
        // and its body on every return.
        try (Response resp = client.newCall(b.build()).execute()) {
            // A 416 reply means the requested range starts past the end. If the part already holds
            // at least the expected size it is promoted. Otherwise it is deleted and the download
            // restarts without a Range header.
            if (resp.code() == 416) {
                if (partFile.isFile() && (expectedSize <= 0 || partFile.length() >= expectedSize)) {
                    if (!partFile.renameTo(zipFile)) {
                        copyFile(partFile, zipFile);
                        partFile.delete();
                    }
                    return new Outcome(true, "");
                }
                partFile.delete();
                // After the delete, downloaded is 0 on the retry, so no Range header is sent
                // again.
                return downloadZip(client, zipUrl, partFile, zipFile, expectedSize, callback);
            }
            // Any other status, such as 403 or 500, ends with an error Outcome and leaves partFile
            // as it was.
            if (resp.code() != 200 && resp.code() != 206) {
                return Outcome.error("\u062f\u0627\u06af\u0631\u062a\u0646\u06cc ZIP \u0633\u06d5\u0631\u06a9\u06d5\u0648\u062a\u0648\u0648 \u0646\u06d5\u0628\u0648\u0648 (HTTP "
                        + resp.code() + ")");
            }
            ResponseBody body = resp.body();
            if (body == null) {
                return Outcome.error("\u0648\u06d5\u06b5\u0627\u0645\u06cc ZIP \u0628\u06d5\u062a\u0627\u06b5\u06d5");
            }
            long total;
            // Without an expected size, the total is taken from the body. On a resumed 206 reply
            // the stored bytes are added: 40 MB on disk plus 60 MB sent gives 100 MB.
            if (expectedSize <= 0) {
                // contentLength is -1 when the server sends no length.
                total = body.contentLength();
                if (resp.code() == 206 && downloaded > 0 && total > 0) {
                    total += downloaded;
                } else if (total <= 0) {
                    // Here expectedSize is itself 0 or less, so total stays non-positive. Progress
                    // then reports the downloaded count as the total.
                    total = expectedSize;
                }
            } else {
                total = expectedSize;
            }
            // Bytes are appended only for a 206 reply to a resume. A 200 reply carries the whole
            // file, so the part file is cleared and counting restarts at 0.
            boolean append = resp.code() == 206 && downloaded > 0;
            if (!append && partFile.exists()) {
                partFile.delete();
                downloaded = 0;
            }
            byte[] buf = new byte[256 * 1024];
            // last starts at 0, so the first chunk always reports progress.
            long last = 0;
            try (InputStream in = new BufferedInputStream(body.byteStream(), 256 * 1024);
                    FileOutputStream fos = new FileOutputStream(partFile, append);
                    BufferedOutputStream out = new BufferedOutputStream(fos, 256 * 1024)) {
                int read;
                // read returns -1 at the end of the body; a 0-byte read just loops.
                while ((read = in.read(buf)) >= 0) {
                    if (read == 0) {
                        continue;
                    }
                    out.write(buf, 0, read);
                    downloaded += read;
                    long now = System.currentTimeMillis();
                    // Progress fires at most every 200 ms, plus once when the known total is
                    // reached. Math.max keeps the reported fraction at or below 1.
                    if (now - last > 200 || (total > 0 && downloaded >= total)) {
                        callback.onProgress(downloaded,
                                Math.max(total, downloaded),
                                "download",
                                "\u062f\u0627\u06af\u0631\u062a\u0646\u06cc ZIP...");
                        last = now;
                    }
                }
                // flush pushes the buffered bytes into fos before sync asks the file system to
                // store them.
                out.flush();
                fos.getFD()
                        .sync();
            }
            // Up to 1024 bytes short of the expected size still passes. With 1,000,000 expected,
            // 998,976 downloaded is accepted. A shorter result keeps the part file so the next
            // call resumes.
            if (expectedSize > 0 && downloaded + 1024 < expectedSize) {
                return Outcome.error("\u062f\u0627\u06af\u0631\u062a\u0646 \u0646\u0627\u062a\u06d5\u0648\u0627\u0648 \u0648\u06d5\u0633\u062a\u0627 \u2014 \u062f\u0648\u0648\u0628\u0627\u0631\u06d5 \u0647\u06d5\u0648\u06b5 \u0628\u062f\u06d5 (\u067e\u06ce\u0634\u06a9\u06d5\u0648\u062a\u0646 \u067e\u0627\u0631\u06ce\u0632\u0631\u0627\u0648\u06d5)");
            }
            // An old zip is removed first because renameTo can fail when the target already
            // exists.
            if (zipFile.exists()) {
                zipFile.delete();
            }
            // If renaming fails, the data is copied and the part file removed.
            if (!partFile.renameTo(zipFile)) {
                copyFile(partFile, zipFile);
                partFile.delete();
            }
            return new Outcome(true, "");
        } catch (IOException e) {
            // A null message is treated as empty, which leads to the general download error rather
            // than the out-of-space one.
            String msg = e.getMessage() != null ? e.getMessage() : "";
            // Out-of-space failures are recognised only by the exception message text (enospc or
            // no space). They get their own message.
            if (!msg.toLowerCase()
                    .contains("enospc") && !msg.toLowerCase()
                            .contains("no space")) {
                return Outcome.error("\u067e\u06d5\u06cc\u0648\u06d5\u0646\u062f\u06cc \u062f\u0627\u06af\u0631\u062a\u0646 \u067e\u0686\u0695\u0627 \u2014 \u062f\u0648\u0648\u0628\u0627\u0631\u06d5 \u0647\u06d5\u0648\u06b5 \u0628\u062f\u06d5\n("
                        + msg + ")");
            }
            return Outcome.error("\u0634\u0648\u06ce\u0646\u06cc \u06a9\u06c6\u06af\u0627 \u067e\u0695 \u0628\u0648\u0648 \u0644\u06d5 \u06a9\u0627\u062a\u06cc \u062f\u0627\u06af\u0631\u062a\u0646\u06cc ZIP");
        }
    }

    /**
     * Extracts every file entry of the zip under targetDir, overwriting existing files and syncing
     * each one to disk.
     */
    public static Outcome extractZip(File zipFile,
            File targetDir,
            ErrorCallback2 callback) {
        // msg starts empty, so the error text built below is never null.
        String msg = "";
        ZipFile zip = null;
        try {
            // ZipFile reads the central directory up front, so a truncated or non-zip file fails
            // here with an IOException.
            zip = new ZipFile(zipFile);
            // Progress compares uncompressed bytes written against the compressed zip size, so
            // doneBytes is capped with Math.min. Math.max(1, ...) keeps the total from being 0.
            long totalBytes = Math.max(1L, zipFile.length());
            byte[] buf = new byte[256 * 1024];
            Enumeration<? extends ZipEntry> entries = zip.entries();
            long doneBytes = 0;
            int fileCount = 0;
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry == null) {
                    continue;
                }
                String entryName = entry.getName();
                if (entryName == null || entryName.isEmpty()) {
                    continue;
                }
                // Entry names come from the archive and may contain "../"; the canonical check
                // below decides whether the resolved target is accepted.
                File out = new File(targetDir, entryName);
                // Recomputed for every entry, though targetDir does not change, so each pass gets
                // the same value.
                String canonicalBase = targetDir.getCanonicalPath();
                String canonicalOut = out.getCanonicalPath();
                // The entry's canonical path must equal the target or lie under target +
                // separator. This also rejects a sibling such as /x/target2 for /x/target. On
                // rejection, entries extracted earlier stay on disk.
                if (!canonicalOut.startsWith(canonicalBase + File.separator) && !canonicalOut.equals(
                        canonicalBase)) {
                    return Outcome.error("ZIP \u0646\u0627\u0695\u06d5\u0648\u0627\u06cc\u06d5 (path traversal)");
                }
                // Directory entries only create folders and do not count towards fileCount.
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parents are created for file entries too, since an archive does not have to list
                // its directories.
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // FileOutputStream without append truncates an existing file before the entry is
                // written over it.
                try (InputStream in = new BufferedInputStream(zip.getInputStream(entry), 64 * 1024);
                        FileOutputStream fos = new FileOutputStream(out);
                        BufferedOutputStream bos = new BufferedOutputStream(fos, 256 * 1024)) {
                    int read;
                    while ((read = in.read(buf)) >= 0) {
                        if (read == 0) {
                            continue;
                        }
                        bos.write(buf, 0, read);
                        doneBytes += read;
                    }
                    bos.flush();
                    fos.getFD()
                            .sync();
                }
                // Example: 20 file entries report after the 8th and the 16th, and then the final
                // 100% call follows.
                fileCount++;
                // Progress is reported every 8 files and once more at the end.
                if (fileCount % 8 == 0) {
                    callback.onProgress(Math.min(doneBytes, totalBytes),
                            totalBytes,
                            "extract",
                            "\u062f\u06d5\u0631\u0647\u06ce\u0646\u0627\u0646... (" + fileCount + ")");
                }
            }
            callback.onProgress(totalBytes, totalBytes, "extract",
                    "\u062f\u06d5\u0631\u0647\u06ce\u0646\u0627\u0646 \u062a\u06d5\u0648\u0627\u0648 \u0628\u0648\u0648");
            // A zip with no file entries fails, even after the final 100% progress report.
            if (fileCount <= 0) {
                return Outcome.error("ZIP \u0647\u06cc\u0686 \u0641\u0627\u06cc\u0644\u06cc \u062a\u06ce\u062f\u0627 \u0646\u06cc\u06cc\u06d5");
            }
            Log.i("CalbeTiaZipInstaller", "Extracted files=" + fileCount + " into " + targetDir);
            return new Outcome(true, "");
        } catch (IOException e) {
            if (e.getMessage() != null) {
                msg = e.getMessage();
            }
            if (msg.toLowerCase()
                    .contains("enospc") || msg.toLowerCase()
                            .contains("no space")) {
                return Outcome.error("\u0634\u0648\u06ce\u0646\u06cc \u06a9\u06c6\u06af\u0627 \u067e\u0695 \u0628\u0648\u0648 \u0644\u06d5 \u06a9\u0627\u062a\u06cc \u062f\u06d5\u0631\u0647\u06ce\u0646\u0627\u0646");
            }
            Log.e("CalbeTiaZipInstaller", "extract failed", e);
            return Outcome.error("\u062f\u06d5\u0631\u0647\u06ce\u0646\u0627\u0646 \u0634\u06a9\u0633\u062a\u06cc \u0647\u06ce\u0646\u0627: " + msg);
        } finally {
            // The zip is closed on every path, including the early traversal return.
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static String getErrorMessage(JSONObject obj, String fallback) {
        // "error" is preferred over "message". The result is trimmed, and fallback is used when
        // both are blank.
        String msg = obj.optString("error", "");
        // obj must not be null. Example: {"error":"  ","message":" Bad "} gives "Bad".
        if (msg == null || msg.trim()
                .isEmpty()) {
            msg = obj.optString("message", "");
        }
        if (msg != null && !msg.trim()
                .isEmpty()) {
            return msg.trim();
        }
        return fallback;
    }

    public static float getUiScale(SAMP sa) {
        // sa must be non-null; the size is the default display's size as the window manager
        // reports it.
        Display display = sa.getWindowManager()
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // relative to a 1920x1080 reference layout
        float xScale = size.x * 0.00052083336F;
        float yScale = size.y * 0.0009259259F;
        // The smaller axis scale keeps the layout inside both dimensions: 1920x1080 gives 32 and
        // 1280x720 gives about 21.3.
        return Math.min(xScale, yScale) * 32f;
    }

    /**
     * Not idempotent: every call multiplies sizes, margins, padding and text again.
     */
    public static void scaleViewTree(View v, float scale) {
        if (v == null) {
            return;
        }
        // The id checks come before any change, so skipped views keep their layout params, padding
        // and text size untouched.
        int id = v.getId();
        // Listed views skip scaling for themselves and their whole subtree.
        if (id == R.id.lobbyCharacter
                || id == R.id.lobbyPedImage
                || id == R.id.homeMenuCol
                || id == R.id.btnHomeSettings
                || id == R.id.btnHomeInventory
                || id == R.id.btnHomeProfile
                || id == R.id.imgHomeProfile
                || id == R.id.txtHomeLevel
                || id == R.id.homeMoneyCol
                || id == R.id.txtHomeCash
                || id == R.id.txtHomeBank
                || id == R.id.chipHomeCash
                || id == R.id.chipHomeBank
                || id == R.id.btnStart
                || id == R.id.txtStartLabel
                || id == R.id.btnModeTile
                || id == R.id.txtModeTitle
                || id == R.id.txtModeSelectHint
                || id == R.id.imgModeTileBg
                || id == R.id.homeFooterBar
                || id == R.id.btnNotificationsWrap
                || id == R.id.btnSuggestionsWrap) {
            return;
        }
        // Any LobbyCharacterView is skipped whatever its id, together with its children.
        if (v instanceof LobbyCharacterView) {
            return;
        }
        if (id == R.id.playBar
                || id == R.id.btnPlay
                || id == R.id.txtPlayLabel
                || id == R.id.imgPlayIcon) {
            return;
        }
        // The chat containers keep their own size, but their children are scaled.
        if (id == R.id.chat_fade_box || id == R.id.chat) {
            if (v instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) v;
                for (int i = 0; i < group.getChildCount(); i++) {
                    scaleViewTree(group.getChildAt(i), scale);
                }
            }
            return;
        }
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp != null) {
            // Only explicit positive sizes are scaled; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
            // left alone.
            if (lp.width > 0) {
                // Example at scale 1.5: width 100 becomes 150, and a second call on the same tree
                // makes it 225.
                lp.width = Math.round(lp.width * scale);
            }
            if (lp.height > 0) {
                lp.height = Math.round(lp.height * scale);
            }
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
                m.leftMargin = Math.round(m.leftMargin * scale);
                m.topMargin = Math.round(m.topMargin * scale);
                m.rightMargin = Math.round(m.rightMargin * scale);
                m.bottomMargin = Math.round(m.bottomMargin * scale);
            }
            // setLayoutParams is called so the view lays out again with the new values.
            v.setLayoutParams(lp);
        }
        int pl = v.getPaddingLeft();
        int pt = v.getPaddingTop();
        int pr = v.getPaddingRight();
        int pb = v.getPaddingBottom();
        // Padding is left alone when all four sides are 0, which skips a needless setPadding call.
        if (pl != 0 || pt != 0 || pr != 0 || pb != 0) {
            v.setPadding(Math.round(pl * scale),
                    Math.round(pt * scale),
                    Math.round(pr * scale),
                    Math.round(pb * scale));
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            // getTextSize returns pixels, so the new size is set in pixels and the density is not
            // applied a second time.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * scale);
            if (tv.getMinHeight() > 0) {
                tv.setMinHeight(Math.round(tv.getMinHeight() * scale));
            }
            if (tv.getMinWidth() > 0) {
                tv.setMinWidth(Math.round(tv.getMinWidth() * scale));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                scaleViewTree(group.getChildAt(i), scale);
            }
        }
    }

    public static void scaleLayoutTree(SAMP sa, View v) {
        // The display size is fetched again at every level of the recursion; within one call it
        // yields the same scale throughout.
        Display display = sa.getWindowManager()
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // relative to a 1920x1080 reference layout
        float xScale = size.x * 0.00052083336F;
        float yScale = size.y * 0.0009259259F;
        // Unlike getUiScale, this scale is not multiplied by 32. 1920x1080 gives exactly 1.0.
        float scale = Math.min(xScale, yScale);
        // v must already have layout params.
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp.width != -1 && lp.width != -2) {
            // Values are truncated. A result of 0 keeps the old size, so width 1 at scale 0.5
            // stays 1.
            int newSize = (int) (lp.width * scale);
            if (newSize != 0) {
                lp.width = newSize;
            }
        }
        if (lp.height != -1 && lp.height != -2) {
            int newSize = (int) (lp.height * scale);
            if (newSize != 0) {
                lp.height = newSize;
            }
        }
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
            // Margins are truncated toward zero with no keep-old rule, so a margin of 1 at scale
            // 0.5 becomes 0.
            m.leftMargin = (int) (m.leftMargin * scale);
            m.rightMargin = (int) (m.rightMargin * scale);
            m.topMargin = (int) (m.topMargin * scale);
            m.bottomMargin = (int) (m.bottomMargin * scale);
        }
        // The four gone margins of ConstraintLayout params are scaled the same way.
        if (lp instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams c = (ConstraintLayout.LayoutParams) lp;
            c.goneLeftMargin = (int) (c.goneLeftMargin * scale);
            c.goneTopMargin = (int) (c.goneTopMargin * scale);
            c.goneRightMargin = (int) (c.goneRightMargin * scale);
            c.goneBottomMargin = (int) (c.goneBottomMargin * scale);
        }
        v.setLayoutParams(lp);
        v.setPadding((int) (v.getPaddingLeft() * scale),
                (int) (v.getPaddingTop() * scale),
                (int) (v.getPaddingRight() * scale),
                (int) (v.getPaddingBottom() * scale));
        // Minimum sizes are scaled without a check; 0 stays 0.
        v.setMinimumHeight((int) (v.getMinimumHeight() * scale));
        v.setMinimumWidth((int) (v.getMinimumWidth() * scale));
        if (v instanceof TextView) {
            TextView text = (TextView) v;
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * scale);
        }
        if (v instanceof CustomRecyclerView) {
            CustomRecyclerView scroller = (CustomRecyclerView) v;
            // CustomRecyclerView's scroll bar size is scaled too, so the bar keeps its proportion
            // to the content.
            scroller.setScrollBarSize((int) (scroller.getScrollBarSize() * scale));
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Unlike scaleViewTree, no view is skipped: the whole subtree is scaled once per
                // call.
                scaleLayoutTree(sa, group.getChildAt(i));
            }
        }
    }

    public static File getCharacterFile(Context context) {
        // The file sits in the app's internal files directory under lobby, so no shared storage is
        // involved. context must be non-null.
        File characterDir = new File(context.getApplicationContext()
                .getFilesDir(), "lobby");
        // A failed mkdirs is only logged; the path is returned anyway.
        if (!characterDir.exists() && !characterDir.mkdirs()) {
            Log.w("LobbyAppearance", "could not create lobby dir");
        }
        return new File(characterDir, "character.png");
    }

    public static File getPreviewFile(Context context, int gameIndex) {
        File dir = getCharacterFile(context).getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // gameIndex goes straight into the name, so preview7-0.png and preview7-1.png are separate
        // files in the same lobby directory.
        return new File(dir, "preview7-" + gameIndex + ".png");
    }

    public static boolean hasCaptureImage(Context context) {
        if (context == null) {
            return false;
        }
        // Migration runs first, so capture_skin_id already exists before a caller such as
        // isCapturedSkin reads it.
        migrateCaptureSkinId(context);
        SharedPreferences sp = context.getApplicationContext()
                .getSharedPreferences("CalbeTiaLobbyAppearance", Context.MODE_PRIVATE);
        if (!sp.getBoolean("has_capture", false)) {
            return false;
        }
        File file = getCharacterFile(context);
        // A capture counts only with the has_capture flag set and a file larger than 64 bytes.
        return file.isFile() && file.length() > 64;
    }

    public static boolean isCapturedSkin(Context context, int skinId) {
        if (!hasCaptureImage(context)) {
            return false;
        }
        // Without a stored capture id the value stays -1, which matches no valid skin.
        int capSkin = -1;
        if (context != null) {
            // This second migration call finds capture_skin_id already present, or has_capture
            // unset, and returns at once.
            migrateCaptureSkinId(context);
            if (context.getApplicationContext()
                    .getSharedPreferences("CalbeTiaLobbyAppearance", Context.MODE_PRIVATE)
                    .contains("capture_skin_id")) {
                capSkin = context.getApplicationContext()
                        .getSharedPreferences("CalbeTiaLobbyAppearance", Context.MODE_PRIVATE)
                        .getInt("capture_skin_id", -1);
            }
        }
        return capSkin == skinId;
    }

    public static void migrateCaptureSkinId(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getApplicationContext()
                .getSharedPreferences("CalbeTiaLobbyAppearance", Context.MODE_PRIVATE);
        if (sp.contains("capture_skin_id")) {
            return;
        }
        // If has_capture is set but capture_skin_id was never written, skin_id is copied in. Once
        // written, the early return keeps it from running again.
        if (!sp.getBoolean("has_capture", false)) {
            return;
        }
        // The current skin_id is taken to be the captured one, because no other skin was recorded
        // with the capture.
        int legacyCap = sp.getInt("skin_id", 0);
        // apply updates the in-memory preferences at once and writes in the background, so a
        // contains check right after already succeeds.
        sp.edit()
                .putInt("capture_skin_id", legacyCap)
                .apply();
    }

    public static void saveSkinSelection(int skinId, Context context, String imageUrl) {
        // Out-of-range ids (valid are 0 to 311) are stored as 0. Without an image URL, the preview
        // URL for that id is stored.
        if (context == null) {
            return;
        }
        if (skinId < 0 || skinId > 311) {
            skinId = 0;
        }
        // Only selection keys change. Capture keys such as capture_skin_id and has_capture are
        // left alone, so the saved image can still belong to a different skin, which
        // isCapturedSkin detects.
        SharedPreferences.Editor ed = context.getApplicationContext()
                .getSharedPreferences("CalbeTiaLobbyAppearance",
                        Context.MODE_PRIVATE)
                .edit()
                .putBoolean("skin_known", true)
                .putInt("skin_id", skinId);
        if (imageUrl != null && !imageUrl.trim()
                .isEmpty()) {
            ed.putString("image_url", imageUrl.trim());
        } else {
            // skinPreviewUrl receives the already clamped id.
            ed.putString("image_url", skinPreviewUrl(skinId));
        }
        ed.apply();
    }

    public static File yawFile(Context context, int index) {
        File dir = getCharacterFile(context).getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // Frames are numbered from 0, so a 12-frame run uses yaw-0.png to yaw-11.png in the lobby
        // directory.
        return new File(dir, "yaw-" + index + ".png");
    }

    /** Saves a bottom-up RGBA frame capture as a cropped PNG (a yaw frame or the main character image). */
    public static void saveRgbaCapture(Context context,
            byte[] rgba,
            int w,
            int h,
            int skinId,
            int index,
            int total) {
        // A null context or buffer, or a width or height of 2 or less, ends the call without
        // logging.
        if (context != null && rgba != null && w > 2 && h > 2) {
            // The buffer must hold w*h RGBA bytes. For 4x4 that is at least 64.
            if (rgba.length < w * h * 4) {
                Log.w("LobbyAppearance", "rgba too small " + rgba.length + " for " + w + "x" + h);
                return;
            }
            // A total of 0 or less is treated as a single frame, so only index 0 is accepted then.
            int frames = total > 0 ? total : 1;
            if (index < 0 || index >= frames) {
                return;
            }
            int[] colors = new int[w * h];
            // The bounding box starts inverted, with left = w and right = 0, so the first kept
            // pixel sets all four edges.
            int left = w;
            int top = h;
            int right = 0;
            int bottom = 0;
            for (int y = 0; y < h; y++) {
                // Rows arrive bottom-up, so output row y reads source row h-1-y. For h = 4, output
                // row 0 reads source row 3.
                int gy = h - 1 - y;
                for (int x = 0; x < w; x++) {
                    // Each pixel is four bytes in R, G, B, A order, so pixel (x, gy) starts at (gy
                    // * w + x) * 4.
                    int src = (gy * w + x) * 4;
                    int red = rgba[src] & 0xFF;
                    int green = rgba[src + 1] & 0xFF;
                    int blue = rgba[src + 2] & 0xFF;
                    int alpha = rgba[src + 3] & 0xFF;
                    // magenta key, near-black and transparent pixels become background
                    if ((red > 220 && green < 40 && blue > 220) || red + green + blue < 12) {
                        colors[y * w + x] = 0;
                        continue;
                    }
                    // The colour test runs before alpha: (230, 20, 230) is the magenta key and (4,
                    // 4, 3) sums to 11, so both are cleared whatever their alpha; any other pixel
                    // with alpha below 8 is cleared here.
                    if (alpha < 8) {
                        colors[y * w + x] = 0;
                        continue;
                    }
                    // Every pixel that is kept is forced fully opaque. Only kept pixels widen the
                    // bounding box.
                    colors[y * w + x] = Color.argb(255, red, green, blue);
                    if (x < left) {
                        left = x;
                    }
                    if (y < top) {
                        top = y;
                    }
                    if (x > right) {
                        right = x;
                    }
                    if (y > bottom) {
                        bottom = y;
                    }
                }
            }
            // The bitmap is built at full size from the colour array before any cropping.
            Bitmap out = Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888);
            // Nothing is saved unless the kept pixels span more than one column and more than one
            // row.
            if (right > left && bottom > top) {
                // cl and ct pull the crop 8 pixels up and to the left, stopping at 0.
                int cl = Math.max(0, left - 8);
                int ct = Math.max(0, top - 8);
                // The crop adds 8 pixels of margin on each side, clipped to the image. For left =
                // 100 and right = 199, the crop starts at 92 and is min(w-92, 116) wide, covering
                // columns 92 to 207.
                Bitmap cut = Bitmap.createBitmap(out, cl, ct, Math.min(w - cl, right - left + 17),
                        Math.min(h - ct, bottom - top + 17));
                // createBitmap may hand back the same instance, so the source is recycled only
                // when a new bitmap was made.
                if (cut != out) {
                    out.recycle();
                }
                out = cut;
            } else {
                out.recycle();
                out = null;
            }
            if (out == null) {
                return;
            }
            // A multi-frame capture writes yaw-<index>.png. A single frame writes the character
            // image itself.
            File dest = frames > 1 ? yawFile(context, index) : getCharacterFile(context);
            // The PNG goes to a .tmp file first. If renaming fails, it is compressed straight into
            // the destination.
            File tmp = new File(dest.getParentFile(), dest.getName() + ".tmp");
            try (FileOutputStream fos = new FileOutputStream(tmp)) {
                // Quality 100 is ignored for PNG, which is lossless.
                out.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                // dest is deleted first because renameTo can fail onto an existing file; a failed
                // delete is only logged.
                if (dest.exists() && !dest.delete()) {
                    Log.w("LobbyAppearance", "could not replace yaw png " + index);
                }
                if (!tmp.renameTo(dest)) {
                    try (FileOutputStream fos2 = new FileOutputStream(dest)) {
                        out.compress(Bitmap.CompressFormat.PNG, 100, fos2);
                    }
                    tmp.delete();
                }
                // The editor is applied only at the end, so if any write above or below throws,
                // none of these keys change.
                SharedPreferences.Editor ed = context.getApplicationContext()
                        .getSharedPreferences("CalbeTiaLobbyAppearance",
                                Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("skin_known", true)
                        .putInt("capture_skin_id", skinId)
                        .putInt("skin_id", skinId)
                        .putString("image_url", skinImageUrl(skinId));
                if (index == 0) {
                    // Frame 0 of a multi-frame run sets yaw_count to 0, so hasYawAtlas reports
                    // false until the last frame records the full count. Any cached yaw frames are
                    // dropped at the same time.
                    if (frames > 1) {
                        ed.putInt("yaw_count", 0)
                                .putInt("yaw_skin", skinId);
                        recycleBitmaps(yawFrames);
                        yawFrames = null;
                        yawIndex = -1;
                    }
                    // Frame 0 always writes the main character image, even during a yaw run.
                    File png = getCharacterFile(context);
                    // For a single-frame capture dest already is the character file, so that file
                    // is written a second time here.
                    try (FileOutputStream pf = new FileOutputStream(png)) {
                        out.compress(Bitmap.CompressFormat.PNG, 100, pf);
                    }
                    ed.putBoolean("has_capture", true);
                    Bitmap prev = characterBitmap;
                    // characterBitmap takes ownership of the frame-0 bitmap. The bitmap it
                    // replaces is recycled unless it is the same instance.
                    characterBitmap = out;
                    if (prev != null && prev != out && !prev.isRecycled()) {
                        prev.recycle();
                    }
                } else {
                    // Every other frame is recycled once written, unless it is the bitmap held as
                    // characterBitmap.
                    if (out != characterBitmap && !out.isRecycled()) {
                        out.recycle();
                    }
                }
                // yaw_count is set to the real frame count only on the last frame. For 12 frames
                // that is index 11.
                if (frames > 1 && index == frames - 1) {
                    ed.putInt("yaw_count", frames)
                            .putInt("yaw_skin", skinId);
                    recycleBitmaps(yawFrames);
                    yawFrames = null;
                    yawIndex = -1;
                    Log.i("LobbyAppearance", "yaw atlas complete skin=" + skinId + " frames=" + frames);
                } else if (frames > 1) {
                    Log.i("LobbyAppearance", "yaw frame " + (index + 1) + "/" + frames + " skin=" + skinId);
                }
                // apply updates the in-memory values at once and writes to disk in the background.
                ed.apply();
            } catch (Throwable t) {
                Log.w("LobbyAppearance", "yaw save failed", t);
                // On failure the frame is freed unless it already became characterBitmap, and the
                // temporary file is removed.
                if (out != characterBitmap && !out.isRecycled()) {
                    out.recycle();
                }
                tmp.delete();
            }
        }
    }

    public static void hideView(View view) {
        if (view != null) {
            // Alpha goes to 0 as well as GONE, so a later plain setVisibility(VISIBLE) stays
            // invisible until alpha is restored, as showView does.
            view.setAlpha(0f);
            view.setVisibility(View.GONE);
        }
    }

    public static void showView(View view) {
        if (view != null) {
            // Alpha is reset with visibility, so a view hidden by hideView becomes fully opaque
            // again.
            view.setAlpha(1f);
            view.setVisibility(View.VISIBLE);
        }
    }

    public static int getBackendPort(Context context) {
        if (context == null) {
            return 0;
        }
        android.content.SharedPreferences sp = context.getApplicationContext()
                .getSharedPreferences("backend_join", Context.MODE_PRIVATE);
        // Key p is written only by storeBackendJoin with a port from 1 to 65535; 0 means none
        // stored.
        return sp.getInt("p", 0);
    }

    /** Returns the trimmed host, or "" for loopback, malformed IPv4 or dot-less names. */
    public static String normalizeHost(String host) {
        if (host == null) {
            return "";
        }
        // The trimmed input is returned without lower-casing, so a mixed-case name keeps its case;
        // only the loopback comparison ignores case.
        String input = host.trim();
        if (input.isEmpty()) {
            return "";
        }
        // Bracketed IPv6 literals are unwrapped, so "[::1]" is rejected as loopback.
        if (input.startsWith("[") && input.endsWith("]") && input.length() > 2) {
            input = input.substring(1, input.length() - 1).trim();
        }
        String lower = input.toLowerCase();
        if (lower.equals("localhost") || input.equals("127.0.0.1") || input.equals("0.0.0.0")
                || input.equals("::1")) {
            return "";
        }
        if (input.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            String[] parts = input.split("\\.");
            for (String part : parts) {
                try {
                    int value = Integer.parseInt(part);
                    if (value < 0 || value > 255) {
                        return "";
                    }
                } catch (NumberFormatException ignored) {
                    return "";
                }
            }
        } else if (input.indexOf('.') < 0) {
            // Anything else needs a dot: "myhost" gives "", while "1.2.3" fails the IPv4 pattern
            // but has a dot and is kept.
            return "";
        }
        return input;
    }

    public static void stripHostFromSettings() {
        try {
            // The path is built here instead of through getCalbeTiaDir, so that fallback does not
            // apply; with a null Documents directory, File(null, name) resolves the name as a
            // relative path.
            File documents = android.os.Environment.getExternalStoragePublicDirectory(
                    android.os.Environment.DIRECTORY_DOCUMENTS);
            File fivemDir = new File(documents, "CalbeTia");
            File sampDir = new File(fivemDir, "SAMP");
            File settingsFile = new File(sampDir, "settings.ini");
            // Only an existing, non-empty settings.ini is touched.
            if (!settingsFile.exists() || settingsFile.length() <= 0) {
                return;
            }
            // Wini loads the whole file, and store writes every section back, not just client.
            Wini ini = new Wini(settingsFile);
            // Host, port and password are blanked in the client section, so the target lives only
            // in preferences and intent extras.
            ini.put("client", "host", "");
            // The port is written as the string "0", matching the INI text format.
            ini.put("client", "port", "0");
            ini.put("client", "password", "");
            ini.store();
            if (!settingsFile.exists()) {
                return;
            }
            // Opening in append mode writes nothing; it only gets a descriptor to sync the stored
            // file.
            try (FileOutputStream gs = new FileOutputStream(settingsFile,
                    true)) {
                gs.getFD()
                        .sync();
            } catch (Exception e) {
                Log.w("SettingsIniSync", "settings.ini fsync failed", e);
            }
        } catch (Exception e) {
            Log.w("SettingsIniSync", "stripHostFromSettingsIni failed", e);
        }
    }

    public static void syncClientIdentity(Context context) {
        if (context == null) {
            return;
        }
        // username stays null unless a usable name is found, and null ends the method without
        // touching settings.ini.
        String username = null;
        try {
            // A failure while constructing or reading the session is logged and treated as having
            // no name.
            UserSession session = new UserSession(context);
            String sessionNick = session.getUsername();
            if (sessionNick != null) {
                sessionNick = sessionNick.trim();
                // Placeholder session names Guest, Player and Nick_Name are skipped. The saved
                // name only excludes Nick_Name.
                if (!sessionNick.isEmpty() && !"Guest".equalsIgnoreCase(sessionNick) && !"Player".equalsIgnoreCase(
                        sessionNick)
                        && !"Nick_Name".equalsIgnoreCase(sessionNick)) {
                    username = sessionNick;
                }
            }
            if (username == null) {
                String saved = session.getSavedUsername();
                if (saved != null) {
                    saved = saved.trim();
                    if (!saved.isEmpty() && !"Nick_Name".equalsIgnoreCase(saved)) {
                        username = saved;
                    }
                }
            }
        } catch (Exception e) {
            Log.w("SettingsIniSync", "readSessionUsername failed", e);
            username = null;
        }
        if (username == null || username.isEmpty()) {
            return;
        }
        try {
            File documents = android.os.Environment.getExternalStoragePublicDirectory(
                    android.os.Environment.DIRECTORY_DOCUMENTS);
            File fivemDir = new File(documents, "CalbeTia");
            File gta = new File(fivemDir, "gta_sa.set");
            File gtaDat = new File(fivemDir, "data/gta.dat");
            // Needs the CalbeTia directory plus gta_sa.set or data/gta.dat.
            if (!fivemDir.exists() || (!gta.exists() && !gtaDat.exists())) {
                Log.i("SettingsIniSync", "skip identity sync \u2014 game data not installed");
                return;
            }
            File sampDir = new File(fivemDir, "SAMP");
            // A SAMP directory that cannot be created stops the sync without logging.
            if (!sampDir.exists() && !sampDir.mkdirs()) {
                return;
            }
            File settingsFile = new File(sampDir, "settings.ini");
            if (!settingsFile.exists()) {
                // createNewFile makes an empty file so Wini has something to load; its result is
                // not checked.
                settingsFile.createNewFile();
            }
            Wini ini = new Wini(settingsFile);
            // The name is written on every call, replacing whatever the client section held.
            ini.put("client", "name", username);
            String savedPassword = ini.get("client", "password");
            // A stored password is always cleared. The version defaults to 0.3.7 only when absent.
            if (savedPassword != null && !savedPassword.trim().isEmpty()) {
                ini.put("client", "password", "");
            }
            String version = ini.get("client", "version");
            if (version == null || version.trim().isEmpty()) {
                ini.put("client", "version", "0.3.7");
            }
            ini.store();
            Log.i("SettingsIniSync", "settings.ini name synced to " + username);
        } catch (Exception e) {
            Log.e("SettingsIniSync", "syncClientIdentity failed", e);
        }
    }

    public static void storeBackendJoin(Context context, String host, int port, String password) {
        if (context == null || host == null) {
            return;
        }
        // normalizeHost rejects loopback, malformed IPv4 and dot-less names, so "localhost" stores
        // nothing.
        String cleanHost = normalizeHost(host);
        // Ports outside 1 to 65535, or a host that normalises to "", store nothing and keep the
        // previous target.
        int cleanPort = port > 0 && port <= 65535 ? port : 0;
        if (cleanHost.isEmpty() || cleanPort <= 0 || cleanPort > 65535) {
            return;
        }
        android.content.SharedPreferences sp = context.getApplicationContext().getSharedPreferences(
                "backend_join",
                Context.MODE_PRIVATE);
        // commit writes synchronously and blocks the caller until the file is saved, unlike the
        // apply calls elsewhere. The password is stored exactly as given, untrimmed.
        sp.edit().putString("h", cleanHost)
                .putInt("p", cleanPort)
                .putString("w", password == null ? "" : password)
                .commit();
    }

    public static void saveJoinTarget(Context context, JoinTarget target) {
        if (context == null || target == null) {
            return;
        }
        // The password may be null; storeBackendJoin stores it as "".
        String password = target.password;
        String host = target.host;
        // A blank host or a port of 0 or less returns before any store or settings work.
        if (host == null || host.trim().isEmpty() || target.port <= 0) {
            return;
        }
        // Three stores run. The middle one reuses the password already in preferences, and the
        // last leaves the target's own password.
        storeBackendJoin(context, host.trim(), target.port, password);
        String savedHost = host.trim();
        int savedPort = target.port;
        if (savedHost != null && !savedHost.trim().isEmpty() && savedPort > 0) {
            android.content.SharedPreferences ssp = context.getApplicationContext().getSharedPreferences(
                    "backend_join",
                    Context.MODE_PRIVATE);
            String pwd = ssp.getString("w", "");
            storeBackendJoin(context, savedHost.trim(), savedPort, pwd != null ? pwd : "");
            // These run even when the host fails normalizeHost and nothing was stored.
            stripHostFromSettings();
            syncClientIdentity(context);
            Log.i("SettingsIniSync", "join target saved from backend");
        }
        storeBackendJoin(context, host.trim(), target.port, password);
    }

    /**
     * Values 1, 2 and 3 match the DXT, ETC and PVR codes that detectTextureFormat returns; 0 or a
     * negative value lets the scan run again.
     */
    public static void setPackageGpu(Context context, int fmt) {
        if (context == null) {
            return;
        }
        // The same key detectTextureFormat checks first; a positive value skips the file scan.
        context.getSharedPreferences("CalbeTiaDownload", Context.MODE_PRIVATE)
                .edit()
                .putInt("package_gpu", fmt)
                .apply();
    }

    public static String normalizeLobbyMode(String mode) {
        // Matching is exact and case-sensitive, so "Racing" becomes roleplay.
        if ("racing".equals(mode)) {
            return "racing";
        }
        if ("warfare".equals(mode)) {
            return "warfare";
        }
        // Null or unknown modes fall back to roleplay.
        return "roleplay";
    }

    public static void resetLobbyModeIfNeeded(Context context) {
        // Always writes roleplay, unconditionally.
        context.getApplicationContext()
                .getSharedPreferences("lobby_mode", Context.MODE_PRIVATE)
                .edit()
                .putString("mode", normalizeLobbyMode("roleplay"))
                .apply();
    }

    public static boolean hasYawAtlas(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences sp = context.getApplicationContext()
                .getSharedPreferences("CalbeTiaLobbyAppearance", Context.MODE_PRIVATE);
        // yaw_count is 0 during a capture run and is set to the frame count only when the last
        // frame is saved.
        int count = sp.getInt("yaw_count", 0);
        // At least 8 frames must be recorded. Only the first and last frame files are checked,
        // each larger than 64 bytes.
        if (count < 8) {
            return false;
        }
        // Example: count 12 checks yaw-0.png and yaw-11.png; the frames in between are not
        // checked.
        File first = yawFile(context, 0);
        File last = yawFile(context, count - 1);
        return first.isFile()
                && first.length() > 64
                && last.isFile()
                && last.length() > 64;
    }

    public static int measureTextWidth(String text, TextPaint paint) {
        // An unbounded width prevents wrapping. Only the first line is measured, so text after a
        // newline is ignored.
        StaticLayout lay = new StaticLayout(
                text,
                paint,
                Integer.MAX_VALUE,
                Layout.Alignment.ALIGN_NORMAL,
                1f,
                0f,
                false);
        // getLineWidth returns a float, truncated to an int here. text and paint must be non-null.
        return (int) lay.getLineWidth(0);
    }

    public static int getIntTag(View view, int key) {
        // view must be non-null.
        Object t = view.getTag(key);
        // A missing or non-Integer tag reads as 0.
        return t instanceof Integer ? (Integer) t : 0;
    }

    public static void applyWindowInsets(View view) {
        if (view == null) {
            return;
        }
        // Views already marked only request insets again. The base padding and listener are set up
        // once, so the first-seen padding stays the base.
        if (view.getTag(R.id.tag_launcher_insets_applied) == Boolean.TRUE) {
            ViewCompat.requestApplyInsets(view);
            return;
        }
        // The current padding is saved under the base tags before the listener is attached, and a
        // later call never overwrites these values.
        view.setTag(R.id.tag_launcher_base_pad_l, view.getPaddingLeft());
        view.setTag(R.id.tag_launcher_base_pad_t, view.getPaddingTop());
        view.setTag(R.id.tag_launcher_base_pad_r, view.getPaddingRight());
        view.setTag(R.id.tag_launcher_base_pad_b, view.getPaddingBottom());
        // The Boolean.TRUE instance itself is stored, and the reference comparison above depends
        // on it; applyWindowInsetMargins stores the same instance.
        view.setTag(R.id.tag_launcher_insets_applied, Boolean.TRUE);
        // setClipToPadding(false) lets children draw into the padding area instead of being cut
        // off at it.
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setClipToPadding(false);
        }
        // The listener is attached once per view, and requestApplyInsets then asks for a fresh
        // inset dispatch so it runs straight away.
        ViewCompat.setOnApplyWindowInsetsListener(view, new ErrorCallback(29));
        ViewCompat.requestApplyInsets(view);
    }

    public static void applyWindowInsetMargins(View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Views without margin params fall back to padding. Both methods share the applied tag, so
        // whichever runs first wins.
        if (!(lp instanceof ViewGroup.MarginLayoutParams)) {
            applyWindowInsets(view);
            return;
        }
        if (view.getTag(R.id.tag_launcher_insets_applied) == Boolean.TRUE) {
            ViewCompat.requestApplyInsets(view);
            return;
        }
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
        // Margins are saved under the same base_pad tags the padding version uses, so for views
        // set up here those tags hold margins.
        view.setTag(R.id.tag_launcher_base_pad_l, mlp.leftMargin);
        view.setTag(R.id.tag_launcher_base_pad_t, mlp.topMargin);
        view.setTag(R.id.tag_launcher_base_pad_r, mlp.rightMargin);
        view.setTag(R.id.tag_launcher_base_pad_b, mlp.bottomMargin);
        view.setTag(R.id.tag_launcher_insets_applied, Boolean.TRUE);
        ViewCompat.setOnApplyWindowInsetsListener(view, new CallbackAdapter(0));
        ViewCompat.requestApplyInsets(view);
    }

    public static void applyImmersiveWindow(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // FLAG_FULLSCREEN hides the status bar on older releases; the bar-background flag lets the
        // window colour the bars itself.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 30) {
            // Not fitting system windows lets content draw under the status and navigation bars.
            window.setDecorFitsSystemWindows(false);
        } else {
            WindowCompat.setDecorFitsSystemWindows(window, false);
        }
        // Both bars are made fully transparent.
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
        if (sdk >= 28) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Short-edge cutout mode lets content extend into a display cutout along the short
            // edges.
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        }
        View decorView = window.getDecorView();
        WindowInsetsControllerCompat controller;
        if (Build.VERSION.SDK_INT >= 30) {
            controller = WindowInsetsControllerCompat.toWindowInsetsControllerCompat(window.getInsetsController());
        } else {
            controller = new WindowInsetsControllerCompat(window, decorView);
        }
        // Hiding systemBars covers the status and navigation bars. With the swipe behaviour, a
        // swipe shows them briefly and they hide again.
        controller.hide(WindowInsetsCompat.Type.systemBars());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        // immersive sticky, hide status and navigation bars
        decorView.setSystemUiVisibility(5894);
    }

    public static void applyLightBars(AppCompatActivity activity) {
        // activity must be non-null here, unlike applyImmersiveWindow.
        Window window = activity.getWindow();
        // Clearing FLAG_FULLSCREEN reverses the flag applyImmersiveWindow sets, so the status bar
        // can show again.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 30) {
            window.setDecorFitsSystemWindows(false);
        } else {
            WindowCompat.setDecorFitsSystemWindows(window, false);
        }
        window.setStatusBarColor(0);
        // Navigation bar at 0x99 alpha, about 60% black. The status bar is fully transparent.
        window.setNavigationBarColor(0x99000000);
        if (sdk >= 29) {
            // Turning off contrast enforcement stops the system from adding its own scrim behind
            // the bars.
            window.setStatusBarContrastEnforced(false);
            window.setNavigationBarContrastEnforced(false);
        }
        if (sdk >= 28) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        }
        View decorView = window.getDecorView();
        WindowInsetsControllerCompat controller;
        if (Build.VERSION.SDK_INT >= 30) {
            controller = WindowInsetsControllerCompat.toWindowInsetsControllerCompat(window.getInsetsController());
        } else {
            controller = new WindowInsetsControllerCompat(window, decorView);
        }
        // Passing false to the light-appearance setters keeps light bar icons, which suit dark
        // content.
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
        // The bars are shown explicitly, which undoes a hide left by applyImmersiveWindow.
        controller.show(WindowInsetsCompat.Type.systemBars());
        // layout stable, fullscreen and behind the navigation bar
        decorView.setSystemUiVisibility(1792);
    }

    public static void sizeDialog(Dialog dialog, Context context) {
        if (dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            window.setBackgroundDrawable(new ColorDrawable(0));
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int widthPixels = displayMetrics.widthPixels;
            // Another case: 1080 px at density 3 gives max(min(777, 1008), min(1020, 1260)) =
            // 1020.
            float density = context.getResources().getDisplayMetrics().density;
            // Width = max(min(72%, screen - 24dp), min(screen - 20dp, 420dp)). For 2560 px at
            // density 2: max(1843, 840) = 1843.
            int width = Math.max(Math.min((int) (widthPixels * 0.72F), widthPixels - Math.round(24 * density)),
                    Math.min(displayMetrics.widthPixels - Math.round(20 * density), Math.round(420 * density)));
            // Only the width is fixed; the height wraps the content.
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(android.view.Gravity.CENTER);
        }
    }

    public static String formatBytes(long bytes) {
        // Binary units with negatives reported as 0 B. 1536 gives "1.5 KB".
        long size = Math.max(0L, bytes);
        // Below 1024 the exact count is printed without decimals.
        if (size < 1024L) {
            return size + " B";
        }
        if (size < 1048576L) {
            return String.format(Locale.US, "%.1f KB", Double.valueOf(size / 1024.0));
        }
        if (size < 1073741824L) {
            // Example: 5,242,880 bytes gives "5.0 MB"; gigabytes get two decimals.
            return String.format(Locale.US, "%.1f MB", Double.valueOf(size / 1.048576E06));
        }
        return String.format(Locale.US, "%.2f GB", Double.valueOf(size / 1.073741824E09));
    }

    public static void launchSampWithBackend(int port, long session, Activity activity,
            Runnable onDone, String host, String password) {
        // A stale session returns without calling onDone.
        if (!LiveStreamStatus.isCurrent(session)) {
            logInfo("startGame skipped \u2014 cancelled");
            return;
        }
        // Settings are written first, then syncClientIdentity sets the name, and
        // stripHostFromSettings runs last of the settings.ini writers here, blanking host, port
        // and password.
        GameFiles.writeDefaultSettings(activity);
        syncClientIdentity(activity);
        // storeBackendJoin stores nothing for a rejected host or port, yet the launch continues
        // with the target carried in the intent extras.
        storeBackendJoin(activity, host, port, password);
        stripHostFromSettings();
        Log.i("DefaultServerJoiner", "joining via backend (host not written to settings.ini)");
        logInfo("launchWithBackendServer " + host + ":" + port);
        CrashReporter.markSessionStart(activity, host, port);
        showJoinStatus(activity, "Connecting to server...", "Please wait");
        try {
            // The session is checked again because the settings and file work above takes time and
            // the join may be cancelled meanwhile.
            if (!LiveStreamStatus.isCurrent(session)) {
                logInfo("startActivity skipped \u2014 cancelled");
                return;
            }
            Intent intent = new Intent(activity, SAMP.class);
            intent.putExtra("server_host", host);
            intent.putExtra("server_port", port);
            intent.putExtra("server_password", password);
            intent.putExtra("server_from_backend", true);
            // SINGLE_TOP reuses a SAMP instance already at the top of the task, and NO_ANIMATION
            // together with overridePendingTransition(0, 0) removes the switch animation.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // joinPending is set before startActivity.
            LiveStreamStatus.joinPending = true;
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
            logInfo("startActivity(SAMP) OK");
        } catch (Throwable t) {
            Log.e("DefaultServerJoiner", "startActivity(SAMP) failed", t);
            writeJoinTrace("E", "startActivity(SAMP) FAIL " + t.getMessage());
            showJoinStatus(activity, "Could not start game", "Tap START to try again");
            // On failure the caller's onDone runs and the status asks for a retry.
            runOnUi(activity, onDone);
            Toast.makeText(activity,
                    "\u0646\u06d5\u062a\u0648\u0627\u0646\u0631\u0627 \u06cc\u0627\u0631\u06cc \u062f\u06d5\u0633\u062a\u067e\u06ce\u0628\u06a9\u0631\u06ce\u062a",
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /** Converts {RRGGBB} color codes into HTML font tags via numbered placeholders. */
    public static Spanned parseColorTags(String rawText) {
        // colorCount numbers the markers in the first pass; counter walks them in the same order
        // in the second.
        int counter = 0;
        int colorCount = 0;
        LinkedList<String> colors = new LinkedList<>();
        // rawText must be non-null. The loop scans the string it is rewriting: "{FF0000}" shrinks
        // to "{repl0}", and scanning continues from the same index.
        for (int i = 0; i < rawText.length(); i++) {
            if (rawText.charAt(i) == '{') {
                int end = i + 7;
                // Only "{RRGGBB}" is a colour code; other braces stay as they are.
                if (end < rawText.length() && rawText.charAt(end) == '}') {
                    int start = i + 1;
                    // The six characters are taken as they are, with "#" prefixed and no hex
                    // check.
                    colors.addLast("#" + rawText.substring(start, end));
                    // Each colour body is swapped for "replN" and its value queued, so
                    // "{FF0000}Hi{00FF00}Yo" becomes "{repl0}Hi{repl1}Yo".
                    rawText = rawText.substring(0, start) + "repl" + colorCount + rawText.substring(end);
                    colorCount++;
                }
            }
        }
        for (String linkId : colors) {
            if (counter == 0) {
                // The first marker opens a font tag; each later one closes the previous tag first.
                // A single closing tag is appended at the end.
                rawText = rawText.replaceAll(Pattern.quote("{repl" + counter + "}"), "<font color='" + linkId + "'>");
            } else {
                rawText = rawText.replaceAll(
                        Pattern.quote("{repl" + counter + "}"), "</font><font color='" + linkId + "'>");
            }
            counter++;
        }
        if (colors.size() >= 1) {
            rawText = rawText + "</font>";
        }
        // Every newline becomes <br>, because Html.fromHtml would otherwise fold it into a space.
        rawText = rawText.replaceAll(Pattern.quote("\n"), "<br>");
        // Unlike formatColors, this method has no null or empty guard and always parses the result
        // as HTML.
        return Html.fromHtml(rawText);
    }

    public static void recycleBitmaps(Bitmap[] arr) {
        // Nulls and already recycled entries are skipped. The array is not cleared, so callers
        // drop their reference, as saveRgbaCapture does.
        if (arr == null) {
            return;
        }
        for (Bitmap b : arr) {
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
    }

    /**
     * Flood-fills a bright, uniform background from the corners and edge midpoints to transparency.
     * Returns the original bitmap when no such background is found or when too much of the
     * inner area would be removed.
     */
    public static Bitmap trimBackground(Bitmap src) {
        // Returns either src or a new bitmap owned by the caller. Callers must not recycle src
        // when the result is the same instance.
        if (src.isRecycled()) {
            return src;
        }
        // copy returns a mutable ARGB_8888 bitmap whose pixels can be written back; it returns
        // null when the copy fails.
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        if (out == null) {
            return src;
        }
        int w = out.getWidth();
        int h = out.getHeight();
        if (w < 8 || h < 8) {
            // Images under 8x8 come back as an unmodified copy, not as src.
            return out;
        }
        int total = w * h;
        int[] pixels = new int[total];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        // Seeds are the four corners and the midpoints of the top and bottom rows. For 100x50,
        // bottomRow is 4900 and the seeds are 0, 99, 4900, 4999, 50 and 4950.
        int bottomRow = (h - 1) * w;
        int midX = w / 2;
        int[] seeds = new int[6];
        seeds[0] = 0;
        seeds[1] = w - 1;
        seeds[2] = bottomRow;
        seeds[3] = bottomRow + w - 1;
        seeds[4] = midX;
        seeds[5] = bottomRow + midX;
        int brightSeeds = 0;
        int sumR = 0;
        int sumG = 0;
        int sumB = 0;
        for (int seed : seeds) {
            int c = pixels[seed];
            if (Color.alpha(c) >= 40) {
                int r = Color.red(c);
                int g = Color.green(c);
                int b = Color.blue(c);
                // A seed counts as background only if it has alpha of at least 40 and a channel
                // sum of at least 420. Their mean must reach a sum of 480: two seeds at
                // (255,255,255) give 765.
                if (r + g + b >= 420) {
                    sumR += r;
                    sumG += g;
                    sumB += b;
                    brightSeeds++;
                }
            }
        }
        if (brightSeeds == 0) {
            out.recycle();
            return src;
        }
        // Integer division averages the bright seeds: three of them with red 250, 240 and 230 give
        // bgR 240.
        int bgR = sumR / brightSeeds;
        int bgG = sumG / brightSeeds;
        int bgB = sumB / brightSeeds;
        if (bgR + bgG + bgB < 480) {
            out.recycle();
            return src;
        }
        // seen marks processed indices. The queue is breadth-first, so the fill spreads outward
        // from all seeds at once.
        boolean[] seen = new boolean[total];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int seed : seeds) {
            queue.add(seed);
        }
        // The inner box covers x in [w/8, w - w/8) and y in [h/10, h - h/12). For 80x120 that is x
        // 10-69 and y 12-109.
        int innerLeft = w / 8;
        int innerRight = w - innerLeft;
        int innerTop = h / 10;
        int innerBottom = h - h / 12;
        // opaqueCleared counts removed pixels with alpha of at least 8, innerCleared counts
        // removed pixels inside the inner box, and innerOpaqueCleared counts those meeting both.
        int opaqueCleared = 0;
        int innerCleared = 0;
        int innerOpaqueCleared = 0;
        while (!queue.isEmpty()) {
            int i = queue.removeFirst();
            // Neighbours can be queued more than once; seen makes each index processed only once.
            if (i < 0 || i >= total || seen[i]) {
                continue;
            }
            seen[i] = true;
            int col = pixels[i];
            int r = Color.red(col);
            int g = Color.green(col);
            int b = Color.blue(col);
            int a = Color.alpha(col);
            // Luma weights green 0.6, red 0.3 and blue 0.1. (200,200,200) gives 200, which passes
            // the 168 cut-off.
            int luma = (g * 6 + r * 3 + b) / 10;
            // Fill stops at dark pixels or at pixels whose channel distance from the background
            // exceeds 42. Pixels with alpha 8 or less always pass and spread the fill.
            if (a > 8 && luma < 168) {
                continue;
            }
            if (a > 8 && Math.abs(r - bgR) + Math.abs(g - bgG) + Math.abs(b - bgB) > 42) {
                continue;
            }
            // Neighbours are the four direct ones; the x and y checks below keep a step from
            // wrapping across a row edge.
            int x = i % w;
            int y = i / w;
            boolean inner = x >= innerLeft && x < innerRight && y >= innerTop && y < innerBottom;
            if (inner) {
                innerCleared++;
            }
            if (a >= 8) {
                opaqueCleared++;
                if (inner) {
                    innerOpaqueCleared++;
                }
            }
            // A cleared pixel becomes fully transparent black.
            pixels[i] = 0;
            if (x + 1 < w) {
                queue.add(i + 1);
            }
            if (x > 0) {
                queue.add(i - 1);
            }
            if (y + 1 < h) {
                queue.add(i + w);
            }
            if (y > 0) {
                queue.add(i - w);
            }
        }
        // The result is discarded when more than 80 inner pixels were cleared and over half of
        // them were opaque. It is also discarded when fewer than 20 opaque pixels were cleared in
        // total.
        if (innerCleared > 80 && innerOpaqueCleared * 2 > innerCleared) {
            out.recycle();
            return src;
        }
        if (opaqueCleared < 20) {
            out.recycle();
            return src;
        }
        // Pixels are written back only when the fill passes both tests, and the caller then owns
        // out.
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** Unsharp mask using a 3x3 box blur. */
    public static void sharpenBitmap(Bitmap bitmap) {
        // bitmap must be mutable, since setPixels throws on an immutable bitmap.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int total = w * h;
        int[] pix = new int[total];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        // out holds the 3x3 box blur, so the sharpening pass below reads unmodified values from
        // pix.
        int[] out = new int[total];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Edge pixels average fewer neighbours: 4 at a corner, 6 along an edge.
                int count = 0;
                int sa = 0;
                int sr = 0;
                int sg = 0;
                int sb = 0;
                for (int ky = -1; ky <= 1; ky++) {
                    int yy = y + ky;
                    if (yy < 0 || yy >= h) {
                        continue;
                    }
                    int base = yy * w;
                    for (int kx = -1; kx <= 1; kx++) {
                        int xx = x + kx;
                        if (xx < 0 || xx >= w) {
                            continue;
                        }
                        int c = pix[base + xx];
                        sa += (c >>> 24) & 0xFF;
                        sr += (c >>> 16) & 0xFF;
                        sg += (c >>> 8) & 0xFF;
                        sb += c & 0xFF;
                        count++;
                    }
                }
                if (count == 0) {
                    out[y * w + x] = pix[y * w + x];
                } else {
                    // Example interior pixel: nine neighbours with red summing to 1620 blur to a
                    // red of 180.
                    out[y * w + x] = Color.argb(sa / count, sr / count, sg / count, sb / count);
                }
            }
        }
        for (int i = 0; i < total; i++) {
            int c = pix[i];
            int a = (c >>> 24) & 0xFF;
            // Near-transparent pixels (alpha below 8) are left as they were. Alpha is kept
            // unchanged everywhere.
            if (a < 8) {
                continue;
            }
            int b = out[i];
            int red = (c >>> 16) & 0xFF;
            // Sharpened = c + 1.05 * (c - blur). Red 200 with a blurred 180 becomes 221.
            int r = clampColor((red - ((b >>> 16) & 0xFF)) * 1.05F + red);
            int green = (c >>> 8) & 0xFF;
            int g = clampColor((green - ((b >>> 8) & 0xFF)) * 1.05F + green);
            int blue = c & 0xFF;
            // Alpha is averaged in the blur, but only the original alpha is written back.
            pix[i] = Color.argb(a, r, g, clampColor(1.05F * (blue - (b & 0xFF)) + blue));
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
    }

    /** Softens the alpha of pixels next to transparent neighbours or the image border. */
    public static void outlineBitmap(Bitmap bitmap) {
        // bitmap must be mutable; its pixels are rewritten in place.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        // Alpha is read from this copy, so pixels already softened do not affect their neighbours.
        int[] a = new int[pix.length];
        for (int i = 0; i < a.length; i++) {
            a[i] = (pix[i] >>> 24) & 0xFF;
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                int ca = a[i];
                if (ca < 8) {
                    // Pixels below alpha 8 are cleared entirely, colour included.
                    pix[i] = 0;
                    continue;
                }
                // hard ends up as the lowest alpha in the 3x3 neighbourhood. Any neighbour beyond
                // the image border makes it 0, so opaque border pixels become fully transparent.
                int hard = 255;
                for (int ky = -1; ky <= 1; ky++) {
                    int ny = y + ky;
                    if (ny < 0 || ny >= h) {
                        hard = 0;
                        break;
                    }
                    int base = ny * w;
                    for (int kx = -1; kx <= 1; kx++) {
                        int nx = x + kx;
                        if (nx < 0 || nx >= w) {
                            hard = 0;
                            break;
                        }
                        int na = a[base + nx];
                        if (na < hard) {
                            hard = na;
                        }
                    }
                }
                // Pixels whose whole neighbourhood has alpha of 40 or more keep their value.
                if (hard < 40) {
                    // Alpha is scaled by hard/40. 255 next to a neighbour at 20 becomes 127.
                    pix[i] = (Math.max(0, ca * hard / 40) << 24) | (pix[i] & 0xFFFFFF);
                }
            }
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
    }

    public static void logWarn(String msg) {
        // Tag W sends the message to Log.w and to the trace file through writeJoinTrace.
        writeJoinTrace("W", msg);
    }

}
