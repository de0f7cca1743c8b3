/*
 * Moves finished background downloads over the files they replace, but only while the game is not
 * running. applyPending is the entry point, called directly or through
 * ensureBoundAndRunPendingOnly. It uses the shared state flag as a non-reentrant guard, then walks
 * the directory tree in applyIn and renames each pending file onto its target name. started is
 * checked both before the pass and for each file, so a pass stops touching files once the game
 * starts partway through. handler runs on its own HandlerThread created in the constructor.
 */
package app.game;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.calbetia.roleplay.CalbeTiaApplication;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Puts background-downloaded game files in place: a file finished in the background waits as
 * "name.bgpending" in Documents/CalbeTia and replaces "name" once the game is not running
 * (started is true while the game screen is resumed, ActivityLifecycleListener kind 4).
 */
public final class ModPendingApplier {
    private static final String TAG = "GameModBgSync";

    /** Whether an apply pass is running. */
    public static final class State {
        public volatile boolean enabled;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public static ModPendingApplier instance;
    /**
     * Static, so the guard is shared by every instance rather than held per object.
     */
    public static final State state = new State();

    public final CalbeTiaApplication application;
    public final CalbeTiaApplication app;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler;
    /** androidx.activity.k_2 kind 25: applyPending(true), run on handler's background thread. */
    public final Runnable syncTask = new androidx.activity.k_2(25, this);
    public volatile boolean started;

    public ModPendingApplier(CalbeTiaApplication app) {
        this.application = app;
        this.app = app;
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    public void ensureBoundAndRunPendingOnly() {
        applyPending(false);
    }

    /** Moves every finished .bgpending file over its target; scheduled is true for the startup pass. */
    public void applyPending(boolean scheduled) {
        if (started) {
            Log.i(TAG, "pending files wait \u2014 game running");
            return;
        }
        // The flag is tested and set under one lock so two concurrent calls cannot both start a
        // pass; the second returns at once rather than waiting.
        synchronized (state) {
            if (state.enabled) {
                return;
            }
            state.setEnabled(true);
        }
        try {
            int applied = applyIn(GameJoinUtils.getCalbeTiaDir());
            // The startup pass always logs, even when nothing moved; other passes log only when
            // something did.
            if (applied > 0 || scheduled) {
                Log.i(TAG, "applied pending files=" + applied + (scheduled ? " (startup sync)" : ""));
            }
        } catch (Throwable t) {
            Log.w(TAG, "apply pending failed", t);
        } finally {
            // Cleared in finally so a thrown exception never locks out later passes.
            state.setEnabled(false);
        }
    }

    private int applyIn(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null when dir is missing or unreadable, which counts as nothing
        // applied.
        if (files == null) {
            return 0;
        }
        int applied = 0;
        for (File f : files) {
            if (f.isDirectory()) {
                // Subdirectories are walked recursively and their counts are added.
                applied += applyIn(f);
                continue;
            }
            String name = f.getName();
            if (!name.endsWith(".bgpending") || started) {
                continue;
            }
            File target = new File(dir, name.substring(0, name.length() - ".bgpending".length()));
            // The old file must go first; if deleting it fails, the pending file is kept for a
            // later pass. Example: mods/a.txd.bgpending becomes mods/a.txd.
            if (target.exists() && !target.delete()) {
                continue;
            }
            // A failed rename leaves the pending file in place and is not counted.
            if (f.renameTo(target)) {
                applied++;
            }
        }
        return applied;
    }
}
