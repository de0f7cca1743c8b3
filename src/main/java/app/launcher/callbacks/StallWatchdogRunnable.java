/*
 * Checks once per run whether a download has gone idle too long and cancels it if so. Idle time is
 * the current time minus the shared lastProgress value, which the download side has to keep
 * updating. The limit is stallLimitMs, capped at 12 s when no network is reported. Each run does a
 * single check, so repeated checking depends on how the caller schedules it.
 */
package app.launcher.callbacks;

import android.util.Log;

import com.calbetia.roleplay.launcher.UpdateService;

import app.game.GameJoinUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Cancels {@code download} once no progress was seen for longer than the
 * stall limit ({@code System.currentTimeMillis() - lastProgress}).
 */
public final class StallWatchdogRunnable implements Runnable {

    public final UpdateService service;
    public final AtomicLong lastProgress;
    public final long stallLimit;
    public final okhttp3.Call download;
    public final String fileName;
    public final File file;

    public StallWatchdogRunnable(UpdateService service,
                                 AtomicLong lastProgress,
                                 long stallLimitMs,
                                 okhttp3.Call download,
                                 String fileName,
                                 File file) {
        this.service = service;
        this.lastProgress = lastProgress;
        this.stallLimit = stallLimitMs;
        this.download = download;
        this.fileName = fileName;
        this.file = file;
    }

    @Override
    public void run() {
        UpdateService outer = service;

        AtomicLong lp = this.lastProgress;
        long now = System.currentTimeMillis();
        long idle = now - lp.get();

        boolean hasInternet = GameJoinUtils.isNetworkAvailable(outer);
        // Without a network the stall limit is capped at 12 s.
        long effective = hasInternet ? this.stallLimit : Math.min(this.stallLimit, 12_000L);

        // For example with stallLimit 30 000 ms and idle 13 000 ms, being offline gives a limit of
        // 12 000 and the call is cancelled, while online it returns here.
        if (idle < effective) return;
        // A call already cancelled elsewhere is neither logged nor cancelled again.
        if (download.isCanceled()) return;

        File file = this.file;
        // -1 marks a missing file in the log; the size is only logged and plays no part in the
        // decision.
        long currentSize = file.exists() ? file.length() : -1L;
        Log.w("UpdateService", "Stall " + idle + "ms (limit=" + effective
                + " online=" + hasInternet + ") — cancel "
                + fileName + " at partial≈" + currentSize);
        download.cancel();
    }
}
