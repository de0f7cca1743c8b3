/*
 * Static wrappers around ActivityManager.getHistoricalProcessExitReasons, a method that exists
 * from API 30 on. Callers can therefore keep the call behind their own SDK check.
 */
package compat;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;

import java.util.List;

/** The API 30 ActivityManager call kept apart from its callers: the exits recorded for a package. */
public final class ActivityManagerHelper {
    private ActivityManagerHelper() {
    }

    /** Every recorded exit of the package, newest first. */
    public static List<ApplicationExitInfo> getExitReasons(ActivityManager am, String packageName) {
        // Pid 0 matches every process of the package, and maxNum 0 puts no limit on how many
        // records come back.
        return am.getHistoricalProcessExitReasons(packageName, 0, 0);
    }

    /** The package's latest recorded exit: a list of at most one. */
    public static List<ApplicationExitInfo> getLatestExitReasons(ActivityManager am, String packageName) {
        // maxNum 1 caps the list at the newest record. The list is empty when the system has
        // recorded no exit.
        return am.getHistoricalProcessExitReasons(packageName, 0, 1);
    }
}
