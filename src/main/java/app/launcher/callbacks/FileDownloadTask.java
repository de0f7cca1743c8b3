/*
 * Downloads one manifest entry into the game directory as a worker task, sharing byte counters, a
 * failure list and a latch with sibling tasks. The entry's path is first confined to the game
 * directory, then UpdateService.downloadWithRetries fetches it. A failed download whose file is
 * nevertheless complete on disk is counted as done, and real failures keep their partial file. The
 * finally block decrements activeDownloads and counts down the latch on every path, so whoever
 * waits on the latch is released.
 */
package app.launcher.callbacks;

import android.util.Log;

import com.calbetia.roleplay.launcher.UpdateService;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

public final class FileDownloadTask implements Runnable {
    public final UpdateService service;
    public final String url;
    public final FileEntry entry;
    public final AtomicLong downloadedBytes;
    public final AtomicLong resumedBytes;
    /**
     * Names of entries that could not be fetched. Several tasks may append to the same list.
     */
    public final List failedFiles;
    public final CountDownLatch doneLatch;

    public FileDownloadTask(UpdateService service, String url, FileEntry entry, AtomicLong downloadedBytes, AtomicLong resumedBytes, List failedFiles, CountDownLatch doneLatch) {
        this.service = service;
        this.url = url;
        this.entry = entry;
        this.downloadedBytes = downloadedBytes;
        this.resumedBytes = resumedBytes;
        this.failedFiles = failedFiles;
        this.doneLatch = doneLatch;
    }

    @Override
    public final void run() {
        UpdateService service = this.service;
        FileEntry entry = this.entry;
        AtomicLong downloadedBytes = this.downloadedBytes;
        AtomicLong resumedBytes = this.resumedBytes;
        // Priority 0 is Android's default thread priority.
        android.os.Process.setThreadPriority(0);
        try {
            String fileUrl = UpdateService.buildFileUrl(this.url, entry.fileName);
            File baseDir = UpdateService.gameDir;
            File file = new File(baseDir, entry.fileName);
            // Names such as "../x" that canonicalize outside gameDir are recorded as failed
            // without any download. The finally block still releases the latch.
            if (!isInsideDir(baseDir, file)) {
                Log.e("UpdateService", "Rejected file outside game directory: " + entry.fileName);
                this.failedFiles.add(entry.fileName);
                return;
            }
            File parentFile = file.getParentFile();
            String targetDir;
            if (parentFile != null) {
                targetDir = parentFile.getAbsolutePath();
            } else {
                targetDir = baseDir.getAbsolutePath();
            }
            String name = file.getName();
            boolean success = service.downloadWithRetries(fileUrl, targetDir, name, entry.expectedSize, downloadedBytes, resumedBytes, entry.fileName);
            // A failed download may still have left a complete file on disk
            if (!success && service.isFileComplete(file, entry.expectedSize)) {
                Log.i("UpdateService", "Salvaged complete file: " + entry.fileName);
                // A salvaged file adds its full expected size to the downloaded counter, clamped
                // so a negative size adds nothing.
                downloadedBytes.addAndGet(Math.max(0L, entry.expectedSize));
                service.onFileFinished();
                success = true;
            }
            if (!success) {
                this.failedFiles.add(entry.fileName);
                // The partial file is left in place; its size is only logged next to the expected
                // size.
                long partialSize = file.exists() ? file.length() : 0L;
                Log.e("UpdateService",
                        "Failed after retries: " + entry.fileName + " keptPartial=" + partialSize + "/" + entry.expectedSize
                        + " — will resume next launch (NOT wiping)");
            }
            // Progress sums fresh and resumed bytes and ignores a negative resumed count. For
            // example, 300 downloaded plus 200 resumed reports 500 against totalBytes.
            service.reportProgress(downloadedBytes.get() + Math.max(0L, resumedBytes.get()), service.totalBytes, name, true, service.downloadStartTime);
        } finally {
            // This runs on every path, including the early rejection, so a waiting await() is
            // never left one count short.
            service.activeDownloads.updateAndGet(new DecrementOperator(1));
            this.doneLatch.countDown();
        }
    }

    /**
     * Returns true when baseDir is null, so no confinement applies then. Canonical paths are
     * compared with a trailing separator, so /g/app2/f does not count as inside /g/app. Any
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        if (baseDir == null) {
            return true;
        }
        try {
            String base = baseDir.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
