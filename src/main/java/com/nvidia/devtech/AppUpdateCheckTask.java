/*
 * A Runnable that fetches the update info on the thread that runs it, then posts a MultiModeTask
 * to the main looper. That task carries the fragment, the fetched info, and the version name and
 * code this task was built with.
 */
package com.nvidia.devtech;

import android.os.Handler;
import android.os.Looper;

import com.calbetia.roleplay.game.MultiModeTask;

import app.fragments.SettingsFragment;
import app.game.AppUpdateChecker;
import app.game.UpdateInfo;

/**
 * The app's own task, though it sits in the engine's package, that SettingsFragment.loadAppVersion
 * runs on its thread: it fetches the app update status and shows it on the Settings screen through
 * MultiModeTask (mode 1) on the main thread.
 */
public final class AppUpdateCheckTask implements Runnable {
    public final SettingsFragment fragment;
    public final String versionName;
    public final int versionCode;

    public AppUpdateCheckTask(SettingsFragment fragment, String versionName, int versionCode) {
        this.fragment = fragment;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    @Override
    public final void run() {
        // The fetch happens on the calling thread. Only the posted MultiModeTask touches the
        // fragment, and it does so on the main thread.
        UpdateInfo info = AppUpdateChecker.fetchUpdateInfo();
        new Handler(Looper.getMainLooper()).post(new MultiModeTask(fragment, info, versionName, versionCode));
    }
}
