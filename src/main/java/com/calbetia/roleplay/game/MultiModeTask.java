/*
 * A Runnable that does one of two UI updates. Mode 0 forwards a chat line with its text, subtitle
 * and number to SAMP.AddChatMessage. Mode 1 fills the settings screen's app-version text and
 * action button from an update-check result and the installed version.
 */
package com.calbetia.roleplay.game;

import app.fragments.SettingsFragment;

import app.game.UpdateInfo;

/**
 * Two unrelated jobs share one Runnable. The constructor fixes mode, and the fields are typed
 * Object, so each branch casts them back to that constructor's parameter types.
 */
public final class MultiModeTask implements Runnable {
    /**
     * Only 0 or 1 is ever set, by the two constructors, so the switch needs no default.
     */
    public final int mode;
    public final Object target;
    public final Object first;
    /**
     * The int for the chat call in mode 0; in mode 1 the installed version code, where a negative
     * value means no local install.
     */
    public final int number;
    public final Object second;

    public MultiModeTask(SAMP owner, String text, String subtitle, int value) {
        this.mode = 0;
        this.target = owner;
        this.first = text;
        this.second = subtitle;
        this.number = value;
    }

    public MultiModeTask(SettingsFragment owner, UpdateInfo status, String installedVersion, int installedCode) {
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
                ((SAMP) target).AddChatMessage(
                        (String) first,
                        (String) second,
                        number);
                break;
            case 1:
                SettingsFragment self = (SettingsFragment) target;
                UpdateInfo status = (UpdateInfo) first;
                String installedVersion = (String) second;
                int installedCode = number;
                // The task may run after the fragment was removed, so it returns without touching
                // any view when the fragment is not added or has no host.
                if (!self.isAdded() || self.getHost() == null) {
                    break;
                }
                String installed = installedVersion;
                // A null status, or one whose available is false, falls through to the up-to-date
                // branch below, which shows the installedVersion argument and code rather than
                // status.version.
                if (status != null) {
                    installed = status.version;
                    if (status.available) {
                        String installedTxt;
                        // An empty version string is shown as 0, so the label reads "v0".
                        if (installed.isEmpty()) {
                            installedTxt = String.valueOf(0);
                        } else {
                            installedTxt = installed;
                        }
                        // A negative code picks the download wording and button label, and zero or
                        // more picks the re-download wording; for example, code -1 with version
                        // "2.3" gives "…v2.3 · tap to download".
                        boolean localNotInstalled = installedCode < 0;
                        // Each view is null-checked on its own, so a missing detail view still
                        // lets the button update.
                        if (self.appVersionDetail != null) {
                            self.appVersionDetail.setText(localNotInstalled
                                    ? ("نوێکردنەوە بەردەستە: v" + installedTxt + "  ·  tap to download")
                                    : ("نوێکردنەوەی چالاک: v" + installedTxt + "  ·  tap to re-download"));
                        }
                        if (self.appVersionAction != null) {
                            self.appVersionAction.setText(localNotInstalled ? "نوێکردنەوە" : "داگرتن");
                            // Green marks an available update; the up-to-date branch below uses
                            // grey 0xFFA1A1AA.
                            self.appVersionAction.setTextColor(0xFF4ADE80);
                        }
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
        }
    }
}
