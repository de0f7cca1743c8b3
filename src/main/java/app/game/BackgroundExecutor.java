/*
 * Holds one shared single-thread executor, so the controls-layout downloads submitted to it run
 * one at a time.
 */
package app.game;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Thread of the in-game controls-layout download (androidx.fragment.app.d_2 kind 22). */
public abstract class BackgroundExecutor {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
}
