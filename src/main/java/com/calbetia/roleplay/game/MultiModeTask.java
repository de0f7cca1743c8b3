package com.calbetia.roleplay.game;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import handlers.ErrorCallback2;

import app.fragments.SettingsFragment;

import app.game.UpdateStatus;

import retry.RetryTask;

import requests.FetchRequest;

import scheduling.RetryScheduler;

import runner.TaskRunner;

import runner.TaskException;

import queue.ConnectionClient;

import queue.TaskQueue;

import callbacks.RetryCallback;

/**
 * Three unrelated jobs share one Runnable. The constructor fixes mode, and the fields are typed
 * Object, so each branch casts them back to that constructor's parameter types.
 */
public final class MultiModeTask implements Runnable {
    public final int mode;
    public final Object target;
    public final Object first;
    public final int number;
    public final Object second;

    public MultiModeTask(SAMP owner, String text, String subtitle, int value) {
        this.mode = 0;
        this.target = owner;
        this.first = text;
        this.second = subtitle;
        this.number = value;
    }

    /**
     * This path is the default branch, so any mode other than 0 or 1 takes the retry path.
     */
    public MultiModeTask(RetryTask rt, FetchRequest req, int attemptNo, Runnable afterComplete) {
        this.mode = 2;
        this.target = rt;
        this.first = req;
        this.number = attemptNo;
        this.second = afterComplete;
    }

    public MultiModeTask(SettingsFragment owner, UpdateStatus status, String installedVersion, int installedCode) {
        this.mode = 1;
        this.target = owner;
        this.first = status;
        this.second = installedVersion;
        this.number = installedCode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                SAMP.appendChatMessage(
                        (SAMP) target,
                        (String) first,
                        (String) second,
                        number);
                break;
            case 1:
                SettingsFragment self = (SettingsFragment) target;
                UpdateStatus status = (UpdateStatus) first;
                String installedVersion = (String) second;
                int installedCode = number;
                // Nothing is updated while the fragment is not ready or has no host, so the text
                // views are not touched after the screen goes away.
                if (!self.isUiReady() || self.getHost() == null) {
                    break;
                }
                String installed = installedVersion;
                if (status != null) {
                    installed = status.version;
                    if (status.available) {
                        String installedTxt;
                        // An empty version string is shown as "0".
                        if (installed.isEmpty()) {
                            installedTxt = String.valueOf(0);
                        } else {
                            installedTxt = installed;
                        }
                        // A negative installedCode picks the first detail text and action caption.
                        // Zero or more picks the second. Both use the green colour.
                        boolean localNotInstalled = installedCode < 0;
                        if (self.appVersionDetail != null) {
                            self.appVersionDetail.setText(localNotInstalled
                                    ? ("نوێکردنەوە بەردەستە: v" + installedTxt + "  ·  tap to download")
                                    : ("نوێکردنەوەی چالاک: v" + installedTxt + "  ·  tap to re-download"));
                        }
                        if (self.appVersionAction != null) {
                            self.appVersionAction.setText(localNotInstalled ? "نوێکردنەوە" : "داگرتن");
                            self.appVersionAction.setTextColor(0xFF4ADE80);
                        }
                        // Leaving here skips the grey fallback below. A null or unavailable status
                        // shows the installedVersion argument and the code instead.
                        break;
                    }
                }
                if (self.appVersionDetail != null) {
                    self.appVersionDetail.setText("دامەزراو v" + installedVersion + " (کۆد " + installedCode + ")");
                }
                if (self.appVersionAction != null) {
                    self.appVersionAction.setText("نوێترین");
                    self.appVersionAction.setTextColor(0xFFA1A1AA);
                }
                break;
            default:
                RetryTask ownerRt = (RetryTask) target;
                FetchRequest rq = (FetchRequest) first;
                int retryNo = number;
                Runnable after = (Runnable) second;
                TaskRunner runner = (TaskRunner) ownerRt.runner;
                try {
                    ((TaskQueue) runner).post(
                            new ErrorCallback2(
                                    21,
                                    (ConnectionClient) ownerRt.client));
                    // The attempt runs at once only on an active, connected network. Otherwise it
                    // is queued through RetryCallback with the same attempt number.
                    NetworkInfo networkInfo = ((ConnectivityManager) ((Context) ownerRt.context).getSystemService("connectivity")).getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected()) {
                        ownerRt.runAttempt(rq, retryNo);
                    } else {
                        ((TaskQueue) runner).post(new RetryCallback(ownerRt, rq, retryNo));
                    }
                } catch (TaskException e) {
                    ((RetryScheduler) ownerRt.scheduler).scheduleRetry(rq, retryNo + 1, false);
                } finally {
                    // In finally, so the caller's completion hook runs on every path, failures
                    // included.
                    after.run();
                }
                break;
        }
    }
}
