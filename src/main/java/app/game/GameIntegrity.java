/*
 * Decides whether Play may start. gatePlay starts a download when the game is absent and honours
 * the post-download skip gate. Otherwise it runs verify on a single worker thread and posts the
 * report back to the main thread, which either runs onReady or shows the tamper dialog. verify
 * checks a manifest, loaded from the API with a bundled asset as fallback, against a recursive
 * scan keyed by relative path. Results travel in a StaggeredAnchorInfo whose fields hold the code,
 * the counts and the message lines. The tamper dialog leads to startOriginalDownload;
 * removeFlaggedFiles deletes the files a report names.
 */
package app.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.launcher.UpdateActivity;
import com.calbetia.roleplay.launcher.UpdateService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Verifies Documents/CalbeTia against the file manifest (file name and size).
 * An unverified folder leads to the tamper UI, from which the user downloads the original files.
 */
public abstract class GameIntegrity {

    /**
     * Manifest endpoint; a non-200 reply, a network error or an empty "files" array falls back to
     * the bundled asset manifest.
     */
    private static final String GAME_FILES_URL =
            "https://launcher.example/api/launcher/files";

    /**
     * Read chunk for hashing, 64 KiB.
     */
    private static final int HASH_BUFFER = 65536;

    /**
     * Matched against the bare file name in every folder, by both the scan and the manifest
     * loader, so these files are neither required nor reported.
     */
    public static final HashSet<String> IGNORED_FILES = new HashSet<>();
    static {
        // Lookups are exact, case-sensitive HashSet hits, so SETTINGS.INI or Samp_log.txt would
        // not be ignored; isIgnored handles names ending in .bgpart or .bgpending separately.
        IGNORED_FILES.add("samp_log.txt");
        IGNORED_FILES.add("samp_log.txt");
        IGNORED_FILES.add("join_trace.log");
        IGNORED_FILES.add("svlog.txt");
        IGNORED_FILES.add("gtasatelem.set");
        IGNORED_FILES.add("GTASAMP10.b");
        IGNORED_FILES.add(".htaccess");
        IGNORED_FILES.add("settings.ini");
        IGNORED_FILES.add(".nomedia");
        IGNORED_FILES.add(".fx_ready");
        IGNORED_FILES.add(".fx_sizes.json");
        IGNORED_FILES.add(".skip_online_gate_once");
        IGNORED_FILES.add(".skip_online_gate_latched");
        IGNORED_FILES.add("force_first_spawn");
        IGNORED_FILES.add(".fx_zip_version");
    }

    /**
     * One worker thread, so integrity scans run one at a time in submission order.
     */
    public static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    /**
     * Handler on the main looper; verifyInBackground posts every report through it, so listeners
     * always run on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Single in-flight integrity pass (dialog + background scan). */
    public static volatile boolean verifying;

    /** Message of the last recorded check that did not pass ("" after a pass). */
    public static volatile String verifyError = "";

    /** generatedAt of the last loaded manifest. */
    public static volatile String manifestGeneratedAt = "";

    // ================================================================
    // Play gate
    // ================================================================

    /** Deletes the files flagged in the report, or a nested CalbeTia folder. */
    public static void removeFlaggedFiles(StaggeredAnchorInfo report) {
        // Messages have the form "path (tag)" as built by verify and scanDirectory; a null list
        // means nothing to delete.
        if (report.views == null) return;
        // Relative paths from the report are resolved under the game folder; they use forward
        // slashes, as scanDirectory builds them.
        File calbetiaDir = GameJoinUtils.getCalbeTiaDir();
        for (String msg : report.views) {
            if (msg == null) continue;
            // lastIndexOf keeps a path that itself contains " (" intact; a message starting with "
            // (" yields no path and is skipped.
            int paren = msg.lastIndexOf(" (");
            if (paren <= 0) continue;
            String rel = msg.substring(0, paren).trim();
            if (!rel.isEmpty() && !rel.endsWith("/")) {
                // Only size, hash and extra entries are deleted; "(missing)" entries have no file
                // to remove.
                if (!(msg.contains("(size)") || msg.contains("(hash)") || msg.contains("(extra)"))) continue;
                File f = new File(calbetiaDir, rel);
                // Only a regular file is deleted; if the path now names a folder or nothing at
                // all, the message is passed over without error.
                if (f.isFile()) {
                    f.delete();
                    android.util.Log.i("GameIntegrity", "Removed flagged file: " + rel);
                }
                continue;
            }
            // "CalbeTia/ (extra nested package)" ends with "/", so it lands here and the whole
            // nested folder is deleted.
            if (rel.startsWith("CalbeTia")) {
                File nested = new File(calbetiaDir, "CalbeTia");
                if (nested.isDirectory()) GameJoinUtils.deleteRecursive(nested);
            }
        }
    }

    /**
     * Returns a lowercase hex SHA-256, or null on any error. Only the first len bytes are read,
     * and a shorter file stops at end of file. Files up to 4 MiB are hashed whole; larger ones are
     * sampled.
     */
    public static String fingerprint(File file, long len) {
        // edge is the 2 MiB window size of the sampled mode below, and half of the 4 MiB limit for
        // hashing a file whole.
        final int edge = 2097152;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            // At or below 4 MiB the result is the plain SHA-256 of the first len bytes, so it
            // matches a standard digest of a file of exactly that length. Above 4 MiB it is a hash
            // over hashes and matches no plain digest.
            if (len <= 4194304L) {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                byte[] buf = new byte[HASH_BUFFER];
                long rem = len;
                while (rem > 0) {
                    // The requested count is at most 65536, so the int cast never truncates.
                    int n = raf.read(buf, 0, (int) Math.min(buf.length, rem));
                    if (n <= 0) break;
                    md.update(buf, 0, n);
                    rem -= n;
                }
                return toHex(md.digest());
            }
            // Three 2 MiB windows: for len = 10 MiB, head starts at 0, middle at 4 MiB (5 MiB
            // minus 1 MiB), tail at 8 MiB. With len above 4 MiB the middle window is always a full
            // 2 MiB.
            String headHex = hashRange(raf, 0, edge);
            // For len just above 4 MiB the windows overlap: with len = 5 MiB the head covers 0 to
            // 2 MiB, the middle 1.5 to 3.5 MiB and the tail 3 to 5 MiB.
            long midStart = Math.max(0, len / 2 - (edge / 2));
            int midLen = (int) Math.min(edge, len - midStart);
            String midHex = hashRange(raf, midStart, midLen);
            long tailStart = Math.max(0, len - edge);
            // Because len is above 4 MiB here, tailStart is len minus 2 MiB, and the tail always
            // covers exactly the last 2 MiB.
            String tailHex = hashRange(raf, tailStart, (int) (len - tailStart));
            // The length is part of the composite; changing the prefix, separators or field order
            // changes every sampled fingerprint.
            String composite = "fxfp1|" + len + "|" + headHex + "|" + midHex + "|" + tailHex;
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(composite.getBytes(StandardCharsets.UTF_8));
            return toHex(md.digest());
        } catch (Exception e) {
            android.util.Log.w("GameIntegrity", "fingerprint failed " + file, e);
            // Returning null rather than an empty string lets a caller tell an unreadable file
            // from a real digest.
            return null;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Runs {@code onReady} once the game files pass the check. Starts a download when the
     * game is not installed; otherwise verifies the folder in the background and shows the
     * tamper UI when it does not match the manifest.
     */
    public static void gatePlay(final Activity activity, final Runnable onReady) {
        // For a missing or finishing activity nothing happens and onReady never runs.
        if (activity == null || activity.isFinishing()) return;

        // Never allow "play" over a partial / missing CalbeTia install.
        if (!GameJoinUtils.isGameInstalled()) {
            android.util.Log.i("GameIntegrity", "gatePlay — CalbeTia not installed, forcing download");
            // A running download is never started twice; the user just gets a toast.
            if (UpdateService.isDownloadActive()) {
                // The same toast text is reused at every download-active exit in this method, and
                // onReady is not run on any of them.
                Toast.makeText(activity, "\u062f\u0627\u06af\u0631\u062a\u0646\u06cc \u0641\u0627\u06cc\u0644\u06d5\u06a9\u0627\u0646 \u0628\u06d5\u0631\u062f\u06d5\u0648\u0627\u0645\u06d5 \u2014 \u0686\u0627\u0648\u06d5\u0695\u0648\u0627\u0646 \u0628\u06d5", Toast.LENGTH_SHORT).show();
                return;
            }
            // Ready markers and grace are cleared before the download; any error is swallowed so
            // the download still starts.
            try {
                // Both calls share one try, so if resetReadyState throws, clearAll is skipped; the
                // grace clear below has its own try and still runs.
                PackageReadyStore.resetReadyState();
                PackageReadyStore.clearAll();
            } catch (Throwable ignored) {}
            try {
                PostDownloadGate.clearDownloadGrace(activity);
            } catch (Throwable ignored) {}
            // onReady is not passed to the download, so nothing runs it for this tap.
            GameJoinUtils.startGameDownload(activity, false);
            return;
        }

        // Checked only after the install test, so a skipped gate still requires CalbeTia to be
        // present.
        if (PostDownloadGate.shouldSkipFileGate(activity, activity.getIntent())) {
            // A skip runs onReady at once on the calling thread, with no scan, no progress dialog
            // and no change to verifying.
            android.util.Log.i("GameIntegrity", "gatePlay skipped — post-download grace / dev file gate (package present)");
            onReady.run();
            return;
        }

        // The skip gate is tested first, so a skip runs onReady even while a download is active;
        // only the scan path waits for downloads.
        if (UpdateService.isDownloadActive()) {
            Toast.makeText(activity, "\u062f\u0627\u06af\u0631\u062a\u0646\u06cc \u0641\u0627\u06cc\u0644\u06d5\u06a9\u0627\u0646 \u0628\u06d5\u0631\u062f\u06d5\u0648\u0627\u0645\u06d5 \u2014 \u0686\u0627\u0648\u06d5\u0695\u0648\u0627\u0646 \u0628\u06d5", Toast.LENGTH_SHORT).show();
            return;
        }
        // A tap during a running scan gets a toast and is dropped; its onReady is never queued
        // behind the current scan.
        if (verifying) {
            Toast.makeText(activity, "Still checking game files…", Toast.LENGTH_SHORT).show();
            return;
        }

        // Manual Play while CalbeTia already installed: old "just_finished" grace must NOT skip verification.
        SharedPreferences pk = activity.getApplicationContext()
                .getSharedPreferences("CalbeTiaPostDownload", Context.MODE_PRIVATE);
        if (pk.getBoolean("just_finished_download", false)) {
            // commit() writes synchronously, so the flag is cleared before the scan starts.
            pk.edit().putBoolean("just_finished_download", false).commit();
        }

        UpdateService.markDownloadStopped(activity);

        // The same guards run again right before verifying is set, after the preference write and
        // markDownloadStopped.
        if (activity.isFinishing()) return;
        if (verifying) {
            Toast.makeText(activity, "Still checking game files…", Toast.LENGTH_SHORT).show();
            return;
        }
        if (UpdateService.isDownloadActive()) {
            Toast.makeText(activity, "\u062f\u0627\u06af\u0631\u062a\u0646\u06cc \u0641\u0627\u06cc\u0644\u06d5\u06a9\u0627\u0646 \u0628\u06d5\u0631\u062f\u06d5\u0648\u0627\u0645\u06d5 \u2014 \u0686\u0627\u0648\u06d5\u0695\u0648\u0627\u0646 \u0628\u06d5", Toast.LENGTH_SHORT).show();
            return;
        }

        // Set and cleared on the main thread; cleared first in the callback so every outcome,
        // including the tamper dialog, frees the next Play tap.
        verifying = true;
        // Shown before the scan is queued; it is not cancelable, so only the callback below
        // removes it.
        final Dialog progress = createProgressDialog(activity);
        // The listener is called through mainHandler, so the dialog calls, onReady and the tamper
        // dialog all run on the UI thread.
        verifyInBackground(activity, new OnVerifyCompleteListener() {
            @Override public void onComplete(StaggeredAnchorInfo report) {
                verifying = false;
                // A download started during the scan wins: the result is dropped and onReady does
                // not run.
                if (UpdateService.isDownloadActive()) {
                    if (progress != null && progress.isShowing()) {
                        try { progress.dismiss(); } catch (Exception ignored) {}
                    }
                    Toast.makeText(activity, "\u062f\u0627\u06af\u0631\u062a\u0646\u06cc \u0641\u0627\u06cc\u0644\u06d5\u06a9\u0627\u0646 \u0628\u06d5\u0631\u062f\u06d5\u0648\u0627\u0645\u06d5 \u2014 \u0686\u0627\u0648\u06d5\u0695\u0648\u0627\u0646 \u0628\u06d5", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Code 4 means no manifest or a scan error; play still proceeds unless the
                // activity is finishing or a download has begun.
                if (report.startCoordinate == 4) {
                    if (progress != null && progress.isShowing()) {
                        try {
                            progress.dismiss();
                        } catch (Exception ignored) {}
                    }
                    if (!activity.isFinishing() && !UpdateService.isDownloadActive()) {
                        onReady.run();
                    }
                } else if (report.startCoordinate == 1) {
                    if (progress != null && progress.isShowing()) {
                        try {
                            progress.dismiss();
                        } catch (Exception ignored) {}
                    }
                    if (!activity.isFinishing()) onReady.run();
                } else {
                    // Codes 2 and 3 both end here; the tamper dialog takes its wording from the
                    // report's counts and lines, not from the code.
                    if (progress != null && progress.isShowing()) {
                        try {
                            progress.dismiss();
                        } catch (Exception ignored) {}
                    }
                    showTamperDialog(activity, report);
                }
            }
        });
    }

    // ================================================================
    // Verify
    // ================================================================

    /** Keeps the message of a check result for later reports. */
    public static void recordResult(StaggeredAnchorInfo report) {
        // Example: a code 2 report whose message is the outdated text records that text, while a
        // code 1 report, or one with no message, records an empty string. The log line prints the
        // code, with offset as missing and spanIndex as extra.
        verifyError = report.startCoordinate == 1 || report.layoutManager == null ? "" : report.layoutManager;
        android.util.Log.i("GameIntegrity", "result " + report.startCoordinate + " missing=" + report.offset
                + " extra=" + report.spanIndex + " " + verifyError);
    }

    public static void verifyInBackground(Activity activity, OnVerifyCompleteListener listener) {
        // Without an activity, code 4 is reported at once on the calling thread, with no scan.
        if (activity == null) {
            StaggeredAnchorInfo r = new StaggeredAnchorInfo();
            r.startCoordinate = 4;
            listener.onComplete(r);
            return;
        }
        // Only the application context goes to the worker, so the scan holds no reference to the
        // activity.
        final android.content.Context appCtx = activity.getApplicationContext();
        // Scan on the worker thread, report back on the main thread.
        WORKER.execute(() -> {
            // verify turns every Exception into a code 4 report, so a report is posted for any
            // ordinary failure and the caller's verifying flag is freed.
            StaggeredAnchorInfo verifyResult = verify(appCtx);
            mainHandler.post(() -> dispatch(listener, verifyResult));
        });
    }

    /**
     * Forwards the report unchanged; it runs on the main thread because it is only reached through
     * mainHandler.
     */
    private static void dispatch(OnVerifyCompleteListener listener, StaggeredAnchorInfo r) {
        listener.onComplete(r);
    }

    /**
     * Result codes in startCoordinate: 1 pass, 2 missing or outdated (also when the folder is
     * absent, with offset set to the manifest size), 3 extra or modded files, 4 no manifest or an
     * exception. Extras outrank outdated files.
     */
    public static StaggeredAnchorInfo verify(android.content.Context ctx) {
        // A fresh report for each call, so counts and message lines never carry over from an
        // earlier scan.
        StaggeredAnchorInfo report = new StaggeredAnchorInfo();
        try {
            HashMap<String, StampedMessage> manifest = loadManifest(ctx);
            // An empty map, meaning every entry was skipped during loading, is treated like a
            // failed load and gives code 4, not a pass.
            if (manifest == null || manifest.isEmpty()) {
                report.startCoordinate = 4;
                report.layoutManager = "manifest unavailable";
                return report;
            }

            File calbetiaDir = GameJoinUtils.getCalbeTiaDir();
            // Example: with a 250-entry manifest and no folder, the report is code 2 with offset
            // 250, no lines and no message text.
            if (!calbetiaDir.exists() || !calbetiaDir.isDirectory()) {
                report.startCoordinate = 2;
                report.offset = manifest.size();
                return report;
            }

            boolean any = false;
            for (StampedMessage fi : manifest.values()) {
                if (fi.text != null && !fi.text.isEmpty()) { any = true; break; }
            }
            GameJoinUtils.detectTextureFormat(ctx);

            // seen receives each manifest path the scan matched by name, wrong-size files
            // included, so the loop below counts only the remaining paths.
            HashSet<String> seen = new HashSet<>();

            // The game folder is passed as both root and start, which lets scanDirectory recognise
            // a nested package only at the top level.
            scanDirectory(calbetiaDir, calbetiaDir, manifest, seen, report);

            // Manifest paths the scan did not match count as missing; offset counts all of them
            // while views stops at 40 lines.
            for (String rel : manifest.keySet()) {
                if (seen.contains(rel)) continue;
                // An unseen path that still exists as a file is not counted missing. For example,
                // a manifest PNG under texdb/txd/src/, which the scan skips before any lookup, is
                // found here and counts as neither missing nor extra.
                File f = new File(calbetiaDir, rel);
                if (!f.exists() || !f.isFile()) {
                    report.offset++;
                    if (report.views.size() < 40) report.views.add(rel + " (missing)");
                }
            }

            // Extras are judged from the spanIndex count as well as the listed lines, since the
            // list is capped.
            boolean hasExtra = report.spanIndex > 0;
            boolean hasOutdated = false;
            for (String line : report.views) {
                if (line.contains("(extra)") || line.contains("extra nested")) hasExtra = true;
                if (line.contains("(size)") || line.contains("(hash)") || line.contains("(missing)")) hasOutdated = true;
            }
            // offset still counts missing files whose lines fell past the cap.
            if (report.offset > 0) hasOutdated = true;

            // When extras are present, offset and views still hold any missing or size entries for
            // the tamper dialog to list; only the code and message say modified.
            if (hasExtra) {
                report.startCoordinate = 3;
                report.layoutManager = "Modified / modded game files detected. Download original files to continue.";
                return report;
            }
            if (hasOutdated) {
                report.startCoordinate = 2;
                report.layoutManager = "Game files outdated or incomplete — download update";
                return report;
            }
            // A pass sets only the code and leaves the message untouched; recordResult stores an
            // empty string for any code 1.
            report.startCoordinate = 1;

        } catch (Exception e) {
            android.util.Log.e("GameIntegrity", "verify failed", e);
            report.startCoordinate = 4;
            // The exception's own message, or a fixed text when it has none, becomes the report
            // message.
            report.layoutManager = e.getMessage() != null ? e.getMessage() : "verify error";
        }
        return report;
    }

    /**
     * Walks dir recursively, keying each file by its path relative to root with forward slashes,
     * the same form as manifest keys. spanIndex counts extras, endCoordinate counts manifest and
     * unknown files found, views holds at most 40 lines.
     */
    public static void scanDirectory(File root, File dir,
                                     HashMap<String, StampedMessage> manifest,
                                     HashSet<String> seen, StaggeredAnchorInfo out) {
        // listFiles returns null for an unreadable folder or an I/O error; that folder then
        // contributes nothing, and its manifest files count as missing.
        File[] entries = dir.listFiles();
        if (entries == null) return;
        for (File child : entries) {
            if (child == null) continue;
            if (child.isDirectory()) {
                // A folder named CalbeTia (any case) directly under root is an extra package and is
                // not descended into; deeper ones are scanned normally.
                if ("CalbeTia".equalsIgnoreCase(child.getName()) && dir.equals(root)) {
                    out.spanIndex++;
                    if (out.views.size() < 40) out.views.add("CalbeTia/ (extra nested package)");
                    continue;
                }
                // Subfolders are walked with the same root, so every key stays relative to the top
                // of the game folder.
                scanDirectory(root, child, manifest, seen, out);
                continue;
            }
            if (!child.isFile()) continue;

            String rel;
            try {
                // Canonical paths resolve links; a file whose real path is outside root is
                // skipped.
                String rootPath = root.getCanonicalPath();
                String filePath = child.getCanonicalPath();
                if (!filePath.startsWith(rootPath)) continue;
                // Example: root /sdcard/G and file /sdcard/G/models/a.img give /models/a.img, then
                // models/a.img once the leading separator is stripped.
                rel = filePath.substring(rootPath.length());
                while (rel.startsWith("/") || rel.startsWith("\\")) rel = rel.substring(1);
                rel = rel.replace('\\', '/');
            } catch (Exception e) {
                // A file whose canonical path cannot be read is skipped quietly and counts as
                // neither matched nor extra.
                continue;
            }
            // An empty path would mean the file resolved to root itself; such a file is skipped.
            if (rel.isEmpty()) continue;

            String name = child.getName();
            // A file with an ignored name is skipped before any counting, in every folder.
            if (isIgnored(name)) continue;
            // PNGs under texdb/txd/src/ are tolerated and never listed.
            if (rel.startsWith("texdb/txd/src/") && name.toLowerCase(Locale.US).endsWith(".png")) continue;
            // So are those under mods/radar/, which the purge keeps.
            if (rel.startsWith("mods/radar/") && name.toLowerCase(Locale.US).endsWith(".png")) continue;
            // An archive named calbetia.zip counts as extra, and the manifest loader drops such
            // entries so it can never be expected.
            if ("calbetia.zip".equalsIgnoreCase(name) || "calbetia.zip".equalsIgnoreCase(rel)) {
                out.spanIndex++;
                if (out.views.size() < 40) out.views.add(rel + " (extra)");
                continue;
            }

            // The lookup is exact and case-sensitive: models/A.img on disk does not match a
            // manifest key models/a.img and is reported as extra.
            StampedMessage info = manifest.get(rel);
            if (info == null) {
                out.spanIndex++;
                // An unknown file raises both spanIndex and endCoordinate, while the archive case
                // above raises spanIndex alone.
                out.endCoordinate++;
                if (out.views.size() < 40) out.views.add(rel + " (extra)");
                continue;
            }

            // Marked seen before the size test, so a wrong-size file is reported as "(size)" and
            // not also as missing.
            seen.add(rel);
            out.endCoordinate++;
            // Only the length is compared; timestampMs holds the manifest size.
            if (child.length() != info.timestampMs) {
                if (out.views.size() < 40) out.views.add(rel + " (size)");
                continue;
            }
        }
    }

    /**
     * Tries the API first, then the bundled game_files.json. Returns null only when both fail; the
     * map can still be empty if every entry is skipped.
     */
    public static HashMap<String, StampedMessage> loadManifest(android.content.Context ctx) {
        // Reset first so a failed load never leaves the previous manifest's generatedAt.
        manifestGeneratedAt = "";
        JSONArray filesArr = null;
        try {
            // Any exception, from connecting through parsing, is logged and leaves filesArr null,
            // so the asset fallback below runs.
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection)
                    new java.net.URL(GAME_FILES_URL).openConnection();
            try {
                // 8 s to connect, 30 s to read, caches bypassed so the manifest is current.
                conn.setConnectTimeout(8000);
                conn.setReadTimeout(30000);
                conn.setRequestMethod("GET");
                conn.setUseCaches(false);
                conn.setRequestProperty("Cache-Control", "no-cache");
                conn.setRequestProperty("Pragma", "no-cache");

                // Any other status code leaves filesArr null without reading the body.
                if (conn.getResponseCode() == 200) {
                    String resp = readStream(conn.getInputStream());
                    JSONObject root = new JSONObject(resp);
                    manifestGeneratedAt = root.optString("generatedAt", "").trim();
                    // optJSONArray returns null when files is absent or not an array, which also
                    // selects the fallback.
                    filesArr = root.optJSONArray("files");
                }
            } finally {
                // disconnect sits in the inner finally, so the connection is released even when
                // reading or parsing throws.
                conn.disconnect();
            }
        } catch (Exception e) {
            android.util.Log.w("GameIntegrity", "API manifest failed", e);
        }

        if (filesArr == null || filesArr.length() == 0) {
            try {
                InputStream in = ctx.getAssets().open("game_files.json");
                JSONObject root = new JSONObject(readStream(in));
                // The API's generatedAt wins when it had one.
                if (manifestGeneratedAt == null || manifestGeneratedAt.isEmpty()) {
                    manifestGeneratedAt = root.optString("generatedAt", "").trim();
                }
                // getJSONArray throws when the asset has no files array, which makes the whole
                // load return null. An empty array here is accepted and yields an empty map, which
                // verify treats as unavailable.
                filesArr = root.getJSONArray("files");
            } catch (Exception e) {
                android.util.Log.e("GameIntegrity", "assets manifest failed", e);
                return null;
            }
        }

        HashMap<String, StampedMessage> map = new HashMap<>();
        for (int i = 0; i < filesArr.length(); i++) {
            // An entry lacking path or size is skipped without failing the whole load.
            try {
                JSONObject obj = filesArr.getJSONObject(i);
                // Keys use forward slashes to match the relative paths built by scanDirectory.
                String path = obj.getString("path").replace('\\', '/');
                // The ignore test reads only the entry's name field, not the last segment of its
                // path.
                String name = obj.optString("name", "");
                if (isIgnored(name)) continue;
                if ("calbetia.zip".equalsIgnoreCase(path) || "calbetia.zip".equalsIgnoreCase(name)) continue;
                // Entries the scan would skip or flag are dropped, so they never count as missing.
                if ("CalbeTia".equalsIgnoreCase(path) || path.startsWith("CalbeTia/")) continue;

                // getLong also accepts a numeric string; a missing or non-numeric size sends the
                // entry to the catch below.
                long size = obj.getLong("size");
                // Stored trimmed and lowercase, empty when absent.
                String hash = obj.optString("sha256", "").trim().toLowerCase(Locale.US);
                // A duplicate path keeps the later entry, because put replaces the earlier one.
                map.put(path, new StampedMessage(hash, size));
            } catch (Exception ignored) {}
        }
        return map;
    }

    /**
     * Name-only test; a null name is not ignored. Names ending in .bgpart or .bgpending are always
     * skipped.
     */
    public static boolean isIgnored(String name) {
        if (name == null) return false;
        // The suffix tests are case-sensitive, so a.BGPART is not ignored.
        return IGNORED_FILES.contains(name)
                || name.endsWith(".bgpart") || name.endsWith(".bgpending");
    }

    /**
     * Line breaks are dropped, which JSON text tolerates.
     */
    public static String readStream(InputStream in) throws java.io.IOException {
        // Always decoded as UTF-8, whatever charset the server declares.
        BufferedReader br = new BufferedReader(
                new InputStreamReader(in, StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = br.readLine()) != null) sb.append(line);
        } finally {
            // Closing the reader also closes the wrapped stream, so callers such as loadManifest
            // need not close it themselves.
            br.close();
        }
        return sb.toString();
    }

    /**
     * A non-positive len gives the digest of empty input; end of file ends the range early.
     */
    public static String hashRange(RandomAccessFile raf, long start, int len) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        if (len <= 0) return toHex(md.digest());
        // Seeking past end of file is allowed; the first read then returns -1, and the loop ends
        // with the digest of whatever was read, possibly nothing.
        raf.seek(start);
        byte[] buf = new byte[HASH_BUFFER];
        int rem = len;
        while (rem > 0) {
            int n = raf.read(buf, 0, Math.min(buf.length, rem));
            if (n <= 0) break;
            md.update(buf, 0, n);
            rem -= n;
        }
        return toHex(md.digest());
    }

    /**
     * Two lowercase digits per byte, negative bytes printing as 80..ff, so a 32-byte digest gives
     * 64 characters.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) sb.append(String.format(Locale.US, "%02x", b));
        return sb.toString();
    }

    // ================================================================
    // Progress dialog
    // ================================================================

    public static Dialog createProgressDialog(Activity activity) {
        // Not cancelable; a failed show is swallowed and the dialog is still returned for the
        // caller to dismiss.
        Dialog d = new Dialog(activity);
        // requestWindowFeature has to come before setContentView; Android throws if it is called
        // later.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_integrity_progress);
        d.setCancelable(false);
        if (d.getWindow() != null) {
            // A transparent window background lets the layout draw its own shape instead of the
            // default dialog frame.
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        try {
            d.show();
        } catch (Exception ignored) {}
        return d;
    }

    // ================================================================
    // Tamper
    // ================================================================

    public static void showTamperDialog(final Activity activity, StaggeredAnchorInfo report) {
        // Starts from a full-screen translucent theme; the window is then resized below to a
        // centred panel.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_file_tamper);
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            // Window is 96% x 94% of the screen but keeps at least 12 dp / 10 dp of margin: on
            // 1080x2400 px at density 3, width is min(1036, 1044) = 1036 and height min(2256,
            // 2370) = 2256.
            int maxW = dm.widthPixels - Math.round(12 * dm.density);
            int maxH = dm.heightPixels - Math.round(10 * dm.density);
            int winW = Math.min((int) (dm.widthPixels * 0.96f), maxW);
            int winH = Math.min((int) (dm.heightPixels * 0.94f), maxH);
            dialog.getWindow().setLayout(winW, winH);
            dialog.getWindow().setGravity(Gravity.CENTER);
        }

        // All four views must exist in the layout, because they are used without null checks
        // further down.
        TextView reason = dialog.findViewById(R.id.txtTamperReason);
        TextView list = dialog.findViewById(R.id.txtTamperFiles);
        Button download = dialog.findViewById(R.id.btnDownloadOriginal);
        Button close = dialog.findViewById(R.id.btnTamperClose);
        // Missing/outdated files only (no extra or unknown entries) → download wording.
        boolean missingMode = false;
        // Any counted extra forces the modified wording, whatever the lines say.
        if (report.spanIndex <= 0) {
            // Example: the report verify builds for a missing folder has an offset above zero and
            // no lines, so this branch picks the download wording.
            if (report.views.isEmpty() && report.offset > 0) {
                missingMode = true;
            } else {
                boolean tampered = false;
                for (String line : report.views) {
                    if (line == null) continue;
                    // Besides extras, any line that carries none of the size, hash or missing tags
                    // also counts as tampered.
                    if (line.contains("(extra)") || line.contains("extra nested")
                            || !(line.contains("(size)") || line.contains("(hash)") || line.contains("(missing)"))) {
                        tampered = true;
                        break;
                    }
                }
                // Download wording only when nothing counts as extra and every listed line is
                // size, hash or missing.
                missingMode = !tampered && (report.offset > 0 || !report.views.isEmpty());
            }
        }
        if (missingMode) {
            reason.setText("Game files are missing or outdated in Documents/CalbeTia.\n"
                    + "You are not banned — download the original files to continue.");
            download.setText("Download / update files");
        } else {
            reason.setText("Modified files were found in Documents/CalbeTia.\n"
                    + "You are not banned — download original files to use the app.");
            download.setText("Download original files");
        }

        StringBuilder sb = new StringBuilder();
        int max = 40;
        // Shows up to 40 lines and a "+N more" count for the rest; an empty list gets a fallback
        // sentence.
        int n = Math.min(max, report.views.size());
        for (int i = 0; i < n; i++) {
            if (i > 0) sb.append('\n');
            sb.append("• ").append(report.views.get(i));
        }
        if (report.views.size() > n) {
            // Example: 45 lines show 40 bullets followed by "… +5 more".
            sb.append("\n… +").append(report.views.size() - n).append(" more");
        }
        if (sb.length() == 0) {
            sb.append(missingMode ? "Some game files need to be downloaded." : "Extra or changed files detected.");
        }
        list.setText(sb.toString());

        // The dialog is dismissed before the gate test, so a tap that is then ignored still closes
        // it.
        download.setOnClickListener(v -> {
            dialog.dismiss();
            // The skip gate is checked again at tap time.
            if (PostDownloadGate.shouldSkipFileGate(activity, activity.getIntent())) {
                android.util.Log.i("GameIntegrity", "tamper download tap ignored — local/dev file gate active");
                return;
            }
            startOriginalDownload(activity);
        });
        close.setOnClickListener(v -> {
            // Close only dismisses: no download starts and onReady never runs, so the next attempt
            // goes through gatePlay again.
            dialog.dismiss();
        });

        try {
            dialog.show();
        } catch (Exception e) {
            android.util.Log.e("GameIntegrity", "showTamperDialog", e);
        }
    }

    /**
     * Opens UpdateActivity in GameDataUpdate mode with purgeExtras set, without launching the game
     * or forcing a full re-download.
     */
    public static void startOriginalDownload(Activity activity) {
        // A null activity does nothing, since both the gate test and the intent need one.
        if (activity == null) return;
        if (PostDownloadGate.shouldSkipFileGate(activity, activity.getIntent())) {
            android.util.Log.i("GameIntegrity", "startOriginalDownload skipped — local CalbeTia push / dev file gate");
            return;
        }
        try {
            File calbetiaDir = GameJoinUtils.getCalbeTiaDir();
            // Nothing is deleted here; the folder is only logged, and removing extras is requested
            // from UpdateActivity through the purgeExtras extra.
            if (calbetiaDir.exists()) {
                android.util.Log.i("GameIntegrity", "Purging extras before original sync: " + calbetiaDir.getAbsolutePath());
            }
            Intent i = new Intent(activity, UpdateActivity.class);
            // These extras make up the whole request to UpdateActivity; their keys and values must
            // stay in step with what it reads.
            i.putExtra("mode", "GameDataUpdate");
            i.putExtra("launchGame", false);
            i.putExtra("forceRedownload", false);
            i.putExtra("purgeExtras", true);
            // SINGLE_TOP with CLEAR_TOP reuses a running UpdateActivity instead of stacking a new
            // one.
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(i);
            // Applies the custom enter and exit animations to this screen change.
            activity.overridePendingTransition(R.anim.enter, R.anim.exit);
        } catch (Exception e) {
            android.util.Log.e("GameIntegrity", "startOriginalDownload failed", e);
            // Any failure to start shows a toast instead of crashing.
            Toast.makeText(activity, "Could not start download", Toast.LENGTH_LONG).show();
        }
    }
}
