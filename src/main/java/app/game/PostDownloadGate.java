/*
 * Decides whether the launcher may skip its online and file checks. Every check reads the two
 * marker files fresh from disk, so creating or deleting them takes effect on the next call without
 * a restart. The file gate also opens for an intent that carries the download extra. relaunchLatch
 * is shared static state that cancelBackupRelaunch clears.
 */
package app.game;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Gates that let the launcher skip its online and file checks: the developer markers
 * .skip_online_gate_once / .skip_online_gate_latched in Documents/CalbeTia (game files pushed by
 * hand), and the grace right after a finished game-data download (the from_game_download extra of
 * the screen opened after it; pref CalbeTiaPostDownload.just_finished_download).
 */
public abstract class PostDownloadGate {
    /** Held while a relaunch after a download is pending; released when the launcher is up again. */
    public static final AtomicBoolean relaunchLatch = new AtomicBoolean(false);

    public static boolean isDevFileGateSet(Context context) {
        File dir = GameJoinUtils.getCalbeTiaDir();
        // Either marker is enough; isFile is false for a directory with that name.
        return new File(dir, ".skip_online_gate_once").isFile() || new File(dir, ".skip_online_gate_latched").isFile();
    }

    public static boolean shouldSkipOnlineGate(Context context) {
        return isDevFileGateSet(context);
    }

    public static boolean isActive(Context context) {
        return isDevFileGateSet(context);
    }

    public static boolean shouldSkipFileGate(Context context, Intent intent) {
        if (isDevFileGateSet(context)) {
            return true;
        }
        // A null intent counts as not coming from a download.
        return intent != null && intent.getBooleanExtra("from_game_download", false);
    }

    public static void clearDownloadGrace(Context context) {
        // commit writes synchronously, so a check made right after this reads false.
        context.getApplicationContext().getSharedPreferences("CalbeTiaPostDownload", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("just_finished_download", false)
                .commit();
    }

    public static void cancelBackupRelaunch(Context context) {
        relaunchLatch.set(false);
    }
}
