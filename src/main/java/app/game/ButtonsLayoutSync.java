/*
 * One shared single-thread executor, so the controls-layout checks submitted to it run in order,
 * one at a time.
 */
package app.game;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Thread of the in-game controls-layout check (androidx.fragment.app.d_2 kind 21). */
public abstract class ButtonsLayoutSync {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
}
