/*
 * Sets the MANAGE_EXTERNAL_STORAGE app op for this app's uid and package through Robolectric's
 * AppOpsManager shadow.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;

/** All files access, which the splash gate asks for on Android 11+, as the user leaves it in the system settings. */
public final class Storage {

    private Storage() {
    }

    /** mode: AppOpsManager.MODE_ALLOWED once granted, MODE_DEFAULT on a first start. */
    public static void allFiles(int mode) {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager shadow is first told that this uid owns the app's package, so the op
        // mode set below applies to a uid and package pair the package manager also knows.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), mode);
    }
}
