// Stand-in for the Firebase SDK (com.google.firebase:firebase-common), which the registry does not serve.
// Only the public members the app calls. No google-services values exist here, so initializeApp simply
// makes the default app for the application. A new Application object counts as a new process (as each
// Robolectric test is), so an app made for an earlier one is not handed out again.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    private static Context appContext(Context context) {
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        List<FirebaseApp> apps = new ArrayList<>();
        if (defaultApp != null && defaultApp.applicationContext == appContext(context)) apps.add(defaultApp);
        return apps;
    }

    /**
     * The real SDK keeps the first default app and returns null without an options resource; this
     * stub always builds one and replaces it for a different application context.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null || defaultApp.applicationContext != appContext(context)) {
            defaultApp = new FirebaseApp(appContext(context));
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
