package com.nvidia.devtech;

import android.os.Handler;
import android.os.Looper;

import com.calbetia.roleplay.game.MultiModeTask;

import app.fragments.SettingsFragment;
import app.game.AppUpdateChecker;
import app.game.UpdateInfo;

/**
 * Stand-in for the engine package's NativeLaunchThread as SettingsFragment.loadAppVersion uses it:
 * run on a background thread, it fetches the app update status and shows it on the Settings
 * screen through MultiModeTask (mode 1) on the main thread.
 */
public final class NativeLaunchThread implements Runnable {
    public final SettingsFragment fragment;
    public final String versionName;
    public final int versionCode;

    public NativeLaunchThread(SettingsFragment fragment, String versionName, int versionCode) {
        this.fragment = fragment;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    @Override
    public final void run() {
        UpdateInfo info = AppUpdateChecker.fetchUpdateInfo();
        new Handler(Looper.getMainLooper()).post(new MultiModeTask(fragment, info, versionName, versionCode));
    }
}
