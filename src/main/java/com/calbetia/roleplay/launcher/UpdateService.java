package com.calbetia.roleplay.launcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import app.game.GameJoinUtils;
import app.game.GameIntegrity;
import app.game.PackageReadyStore;
import app.game.StampedMessage;
import app.hud.NamedThreadFactory;
import app.launcher.callbacks.FileDownloadTask;
import app.launcher.callbacks.FileEntry;
import app.launcher.callbacks.IdentityEncodingInterceptor;
import app.launcher.callbacks.MessageBuilder;
import app.launcher.callbacks.StallWatchdogRunnable;
import app.launcher.callbacks.UpdateServiceTask;
import app.update.MessageHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Bound service behind the splash and update screens. Clients talk to it through Messengers; the
 * incoming side is a MessageHandler of kind 3, which reads the what codes (0 status query with
 * gputype, 1 game-data check, 2 APK update, 4 status, 5 status reply, 7/8 game-data download, 12
 * re-attach). Replies go to uiMessenger: what 4 status and progress, what 5 status, what 1 game
 * data finished, what 2 APK ready, what 9 error, what 11 APK already current.
 *
 * Status codes are sent as MessageBuilder.buildStatus(code): 0 idle, 1 ready, 2 checking, 3
 * comparing files, 4 APK update, 5 downloading game data, 6 game data required.
 */
public class UpdateService extends Service {

    /** True while a game-data download runs, in any instance. */
    public static volatile boolean gameDownloadActive;
    /** Where game files go: Documents/CalbeTia. */
    public static File gameDir;
    /** Set by the update screen when the original files are requested: files not in the manifest are deleted first. */
    public static volatile boolean purgeExtras;

    public MessageHandler serviceHandler;
    public Messenger replyMessenger;
    public volatile Messenger uiMessenger;

    public final ExecutorService downloadExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(3));
    public final ExecutorService apkExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(1));
    public final ScheduledExecutorService stallExecutor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(2));
    public final ExecutorService fileExecutor = Executors.newFixedThreadPool(3, new NamedThreadFactory(4));
    public OkHttpClient httpClient;

    public volatile int statusCode = 1;
    public volatile String statusText = "";
    public volatile long progressCurrent;
    public volatile long progressTotal;
    public long lastReportAt;

    // Game data
    public volatile int gpuType;
    public volatile boolean forceRedownload;
    public volatile boolean gameDataDownloading;
    public volatile boolean running;
    public volatile long totalBytes;
    public volatile long downloadStartTime;
    public final AtomicInteger activeDownloads = new AtomicInteger();
    public final AtomicInteger filesFinished = new AtomicInteger();
    public int filesTotal;

    // APK
    public volatile boolean forceApkUpdate;
    public volatile boolean apkSessionActive;
    public volatile boolean apkDownloading;
    public volatile boolean pendingFlag;
    public volatile long apkSize;
    public volatile int remoteVersionCode;
    public volatile String launcherUrl;
    public volatile String updateTitle;
    public volatile String updateMessage;
    public volatile Call currentCall;

    @Override
    public void onCreate() {
        super.onCreate();
        gameDir = GameJoinUtils.getCalbeTiaDir();
        serviceHandler = new MessageHandler(this, Looper.getMainLooper(), 3);
        replyMessenger = new Messenger(serviceHandler);
        httpClient = new OkHttpClient.Builder()
                .addInterceptor(new IdentityEncodingInterceptor())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return replyMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        downloadExecutor.shutdownNow();
        apkExecutor.shutdownNow();
        stallExecutor.shutdownNow();
        fileExecutor.shutdownNow();
    }

    public static boolean isDownloadActive() {
        return gameDownloadActive;
    }

    /** Clears a download flag left behind, here and in the saved state. */
    public static void markDownloadStopped(Context context) {
        gameDownloadActive = false;
        context.getSharedPreferences("CalbeTiaDownload", Context.MODE_PRIVATE)
                .edit().putBoolean("download_running", false).apply();
    }

    public void saveRunningState(boolean value) {
        getSharedPreferences("CalbeTiaDownload", Context.MODE_PRIVATE)
                .edit().putBoolean("download_running", value).apply();
    }

    public void setUpdatingState(boolean value) {
        gameDataDownloading = value;
        saveRunningState(value);
    }

    public void updateStatus(int code) {
        statusCode = code;
    }

    public void updateStatus(int code, String text) {
        statusCode = code;
        statusText = text != null ? text : "";
    }

    /** Sets the status code and tells the UI. */
    public void setStage(int code) {
        statusCode = code;
        sendProgressToUi(this);
    }

    public void updateApkProgress(long current, long total) {
        progressCurrent = current;
        progressTotal = total;
    }

    public static Message statusMessage(UpdateService service, int what) {
        Message message = Message.obtain(null, what);
        Bundle data = message.getData();
        data.putString("status", MessageBuilder.buildStatus(service.statusCode));
        data.putString("statusText", service.statusText);
        data.putLong("current", service.progressCurrent);
        data.putLong("total", service.progressTotal);
        message.replyTo = service.replyMessenger;
        return message;
    }

    /** what 5 with the current status to the given messenger. */
    public static void replyStatus(UpdateService service, Messenger to) {
        if (to == null) {
            return;
        }
        try {
            to.send(statusMessage(service, 5));
        } catch (RemoteException e) {
            Log.w("UpdateService", "status reply failed", e);
        }
    }

    /** what 4 with status and progress to the UI. */
    public static void sendProgressToUi(UpdateService service) {
        sendToUi(service, statusMessage(service, 4));
    }

    public static void sendToUi(UpdateService service, Message message) {
        Messenger ui = service.uiMessenger;
        if (ui == null) {
            return;
        }
        try {
            ui.send(message);
        } catch (RemoteException e) {
            Log.w("UpdateService", "UI gone", e);
        }
    }

    /** what 0 with a gputype: sets status 6 when the game files are missing or not marked ready, else 1. */
    public void checkGameFiles() {
        statusCode = GameJoinUtils.isGameInstalled() && PackageReadyStore.isReady() ? 1 : 6;
    }

    /** what 1: skips the download when the files are installed and marked ready. */
    public void runScheduledTask() {
        if (!forceRedownload && !purgeExtras && GameJoinUtils.isGameInstalled() && PackageReadyStore.isReady()) {
            finishUpdate(null, true, true);
            return;
        }
        new UpdateServiceTask(this, 2).run();
    }

    /** what 1 to the target (or the UI): game data finished. */
    public void finishUpdate(Messenger target, boolean success, boolean alreadyReady) {
        running = false;
        gameDownloadActive = false;
        setUpdatingState(false);
        statusCode = 1;
        statusText = "";
        if (success && !alreadyReady && gpuType > 0) {
            GameJoinUtils.setPackageGpu(this, gpuType);
        }
        Message message = statusMessage(this, 1);
        message.getData().putBoolean("status", success);
        message.getData().putBoolean("alreadyReady", alreadyReady);
        if (target != null) {
            try {
                target.send(message);
            } catch (RemoteException ignored) {
            }
        } else {
            sendToUi(this, message);
        }
    }

    /** what 9 to the UI: the game-data download stopped with this message. */
    public void failGameDownload(String error) {
        Log.w("UpdateService", "game data failed: " + error);
        running = false;
        gameDownloadActive = false;
        setUpdatingState(false);
        statusCode = 1;
        Message message = Message.obtain(null, 9);
        message.getData().putString("error", error);
        message.getData().putBoolean("resumeAvailable", progressCurrent > 0);
        sendToUi(this, message);
    }

    /**
     * The launcher client config (GET /api/launcher/client) arrived; runs on downloadExecutor.
     * Keeps the APK fields, then brings the game files in line with the manifest, downloading
     * each from client_config.url_files (default: the manifest's path) + "/" + its path.
     */
    public void onClientConfig(String body) {
        String filesUrl;
        try {
            JSONObject root = new JSONObject(body);
            JSONObject cfg = root.optJSONObject("client_config");
            if (cfg == null) {
                cfg = root;
            }
            remoteVersionCode = cfg.optInt("version_code", remoteVersionCode);
            launcherUrl = cfg.optString("url_launcher", launcherUrl);
            updateTitle = cfg.optString("update_title", updateTitle);
            updateMessage = cfg.optString("update_message", updateMessage);
            apkSize = cfg.optLong("apk_size", apkSize);
            // Game files are served under the manifest path unless the config names another base.
            filesUrl = cfg.optString("url_files", "https://launcher.example/api/launcher/files");
        } catch (Exception e) {
            Log.w("UpdateService", "client config unreadable", e);
            failGameDownload("داگرتن سەرکەوتوو نەبوو");
            return;
        }
        if (filesUrl.trim().isEmpty()) {
            failGameDownload("داگرتن سەرکەوتوو نەبوو");
            return;
        }
        downloadGameFiles(filesUrl.trim());
    }

    public void downloadGameFiles(String baseUrl) {
        setStage(3);
        HashMap<String, StampedMessage> manifest = GameIntegrity.loadManifest(this);
        if (manifest == null || manifest.isEmpty()) {
            failGameDownload("داگرتن سەرکەوتوو نەبوو");
            return;
        }
        String generatedAt = GameIntegrity.manifestGeneratedAt;
        PackageReadyStore.onManifestChanged(generatedAt);
        if (!gameDir.exists()) {
            gameDir.mkdirs();
        }
        if (purgeExtras) {
            purgeExtras = false;
            int[] deleted = new int[1];
            GameJoinUtils.deleteExtraFiles(gameDir, gameDir, new HashSet<>(manifest.keySet()), deleted);
            Log.i("UpdateService", "purged extra files: " + deleted[0]);
        }
        List<FileEntry> missing = new ArrayList<>();
        long total = 0L;
        long present = 0L;
        for (Map.Entry<String, StampedMessage> e : manifest.entrySet()) {
            long size = e.getValue().timestampMs;
            File file = new File(gameDir, e.getKey());
            total += Math.max(0L, size);
            if (forceRedownload) {
                file.delete();
            }
            if (isFileComplete(file, size)) {
                present += Math.max(0L, size);
                PackageReadyStore.recordSize(e.getKey(), size);
            } else {
                missing.add(new FileEntry(e.getKey(), size));
            }
        }
        if (missing.isEmpty()) {
            PackageReadyStore.markReady(generatedAt);
            finishUpdate(null, true, true);
            return;
        }
        totalBytes = total;
        downloadStartTime = System.currentTimeMillis();
        filesTotal = missing.size();
        filesFinished.set(0);
        activeDownloads.set(missing.size());
        updateStatus(5, "");
        updateApkProgress(present, total);
        sendProgressToUi(this);

        AtomicLong downloaded = new AtomicLong(present);
        AtomicLong resumed = new AtomicLong(0L);
        List<String> failed = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(missing.size());
        for (FileEntry entry : missing) {
            fileExecutor.execute(new FileDownloadTask(this, baseUrl, entry, downloaded, resumed, failed, done));
        }
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            failGameDownload("داگرتن سەرکەوتوو نەبوو");
            return;
        }
        if (!failed.isEmpty()) {
            failGameDownload("داگرتن سەرکەوتوو نەبوو");
            return;
        }
        for (FileEntry entry : missing) {
            PackageReadyStore.recordSize(entry.fileName, entry.expectedSize);
        }
        PackageReadyStore.markReady(generatedAt);
        finishUpdate(null, true, false);
    }

    public static String buildFileUrl(String baseUrl, String relativePath) {
        String base = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        return base + Uri.encode(relativePath.replace('\\', '/'), "/");
    }

    /** A known size must match exactly; an unknown size accepts any existing file. */
    public boolean isFileComplete(File file, long expectedSize) {
        if (!file.isFile()) {
            return false;
        }
        return expectedSize <= 0 || file.length() == expectedSize;
    }

    public void onFileFinished() {
        filesFinished.incrementAndGet();
    }

    /** Progress to the UI at most every 250 ms unless forced. */
    public void reportProgress(long done, long total, String name, boolean force, long startTime) {
        long now = System.currentTimeMillis();
        if (!force && now - lastReportAt < 250L) {
            return;
        }
        lastReportAt = now;
        statusCode = 5;
        updateApkProgress(done, Math.max(total, done));
        if (force) {
            Log.d("UpdateService", name + " " + done + "/" + total + " files " + filesFinished.get() + "/" + filesTotal
                    + " active=" + activeDownloads.get() + " in " + (now - startTime) + "ms");
        }
        sendProgressToUi(this);
    }

    /**
     * Downloads url into dir/name; up to three tries, each cancelled by StallWatchdogRunnable when
     * no bytes arrive for 30 s. The bytes go to name.bgpart, which replaces the file once complete,
     * so an interrupted download resumes with a Range request while a damaged file in place is
     * never resumed. The part file is kept on failure.
     */
    public boolean downloadWithRetries(String url, String dir, String name, long size,
                                       AtomicLong downloaded, AtomicLong resumed, String relativePath) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, name);
        File part = new File(folder, name + ".bgpart");
        if (size > 0 && part.isFile() && part.length() > size) {
            part.delete();
        }
        long counted = part.isFile() ? part.length() : 0L;
        resumed.addAndGet(counted);
        for (int attempt = 1; attempt <= 3; attempt++) {
            if (size > 0 && isFileComplete(part, size)) {
                break;
            }
            long offset = part.isFile() ? part.length() : 0L;
            Request.Builder builder = new Request.Builder().url(url);
            if (offset > 0) {
                builder.header("Range", "bytes=" + offset + "-");
            }
            Call call = httpClient.newCall(builder.build());
            AtomicLong lastProgress = new AtomicLong(System.currentTimeMillis());
            ScheduledFuture<?> watchdog = stallExecutor.scheduleWithFixedDelay(
                    new StallWatchdogRunnable(this, lastProgress, 30000L, call, relativePath, part),
                    2L, 2L, TimeUnit.SECONDS);
            try (Response response = call.execute()) {
                int code = response.code();
                if (code == 416 && offset > 0) {
                    // The range starts past the server's file: start over.
                    part.delete();
                    downloaded.addAndGet(-counted);
                    counted = 0L;
                    continue;
                }
                if (code != 200 && code != 206) {
                    throw new IOException("HTTP " + code);
                }
                boolean append = code == 206 && offset > 0;
                if (!append && counted > 0) {
                    downloaded.addAndGet(-counted);
                    counted = 0L;
                }
                ResponseBody body = response.body();
                if (body == null) {
                    throw new IOException("empty body");
                }
                try (InputStream in = body.byteStream();
                     FileOutputStream out = new FileOutputStream(part, append)) {
                    byte[] buf = new byte[64 * 1024];
                    int read;
                    while ((read = in.read(buf)) != -1) {
                        out.write(buf, 0, read);
                        downloaded.addAndGet(read);
                        counted += read;
                        lastProgress.set(System.currentTimeMillis());
                        reportProgress(downloaded.get() + Math.max(0L, resumed.get()), totalBytes, name, false, downloadStartTime);
                    }
                    out.getFD().sync();
                }
                if (isFileComplete(part, size)) {
                    break;
                }
                Log.w("UpdateService", relativePath + " incomplete after try " + attempt);
            } catch (IOException e) {
                Log.w("UpdateService", relativePath + " try " + attempt + " failed: " + e.getMessage());
            } finally {
                watchdog.cancel(false);
            }
            try {
                Thread.sleep(1000L * attempt);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        if (!isFileComplete(part, size)) {
            return false;
        }
        file.delete();
        if (!part.renameTo(file)) {
            return false;
        }
        onFileFinished();
        return true;
    }

    public int getInstalledVersionCode() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return Build.VERSION.SDK_INT >= 28 ? (int) info.getLongVersionCode() : info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean isGameUpdateAvailable() {
        return remoteVersionCode > getInstalledVersionCode();
    }

    /** what 11 to the UI: the installed APK is already current. */
    public void finishAlreadyCurrent() {
        apkDownloading = false;
        statusCode = 1;
        sendToUi(this, statusMessage(this, 11));
    }

    /** Downloads the launcher APK from launcherUrl (on apkExecutor), then sends what 2 with its path. */
    public void downloadApk(boolean force) {
        File apk = new File(getCacheDir(), "update.apk");
        if (force) {
            apk.delete();
        }
        apkDownloading = true;
        try {
            Call call = httpClient.newCall(new Request.Builder().url(launcherUrl).build());
            currentCall = call;
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code());
                }
                long total = body.contentLength() > 0 ? body.contentLength() : Math.max(1L, apkSize);
                long done = 0L;
                try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(apk)) {
                    byte[] buf = new byte[64 * 1024];
                    int read;
                    while ((read = in.read(buf)) != -1) {
                        out.write(buf, 0, read);
                        done += read;
                        long now = System.currentTimeMillis();
                        if (now - lastReportAt >= 250L) {
                            lastReportAt = now;
                            updateApkProgress(done, Math.max(total, done));
                            sendProgressToUi(this);
                        }
                    }
                    out.getFD().sync();
                }
                updateApkProgress(done, done);
            }
        } catch (IOException e) {
            Log.w("UpdateService", "APK download failed", e);
            apkSessionActive = false;
            apkDownloading = false;
            statusCode = 1;
            Message message = Message.obtain(null, 9);
            message.getData().putString("error", "داگرتن سەرکەوتوو نەبوو");
            sendToUi(this, message);
            return;
        } finally {
            currentCall = null;
        }
        apkSessionActive = false;
        apkDownloading = false;
        statusCode = 1;
        Message message = statusMessage(this, 2);
        message.getData().putBoolean("status", true);
        message.getData().putString("apkPath", apk.getAbsolutePath());
        message.getData().putBoolean("installStarted", false);
        sendToUi(this, message);
    }
}
