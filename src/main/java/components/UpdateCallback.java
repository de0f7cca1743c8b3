/*
 * A ComponentCallbacks2 that clears three static lobby fields of GameJoinUtils when memory runs
 * short. It does this on onLowMemory and on every trim level from TRIM_MEMORY_RUNNING_LOW upward,
 * and it ignores configuration changes.
 */
package components;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import app.game.GameJoinUtils;

/**
 * Registered by the Application: when the system runs short of memory the cached lobby pictures
 * are let go (the lobby reloads them from their files when shown again).
 */
public final class UpdateCallback implements ComponentCallbacks2 {
    public final Application app;

    public UpdateCallback(Application app) {
        this.app = app;
    }

    @Override
    public void onTrimMemory(int level) {
        // Levels are compared by number. RUNNING_LOW (10) and every higher level, including
        // RUNNING_CRITICAL, UI_HIDDEN and the background levels, drop the caches; RUNNING_MODERATE
        // (5) does not.
        if (level >= TRIM_MEMORY_RUNNING_LOW) {
            dropCaches();
        }
    }

    @Override
    public void onLowMemory() {
        dropCaches();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * yawIndex goes back to -1 together with the frame list, so no index is left pointing into
     * frames that are gone.
     */
    private static void dropCaches() {
        GameJoinUtils.yawFrames = null;
        GameJoinUtils.yawIndex = -1;
        GameJoinUtils.characterBitmap = null;
    }
}
