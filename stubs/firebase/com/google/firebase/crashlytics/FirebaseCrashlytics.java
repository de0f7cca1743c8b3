// Stand-in for the Firebase SDK (com.google.firebase:firebase-crashlytics), which the registry does not
// serve. Only the public members the app calls; there is no Crashlytics server here, so the settings are
// only kept.
package com.google.firebase.crashlytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private volatile boolean collectionEnabled = true;
    private final Map<String, String> customKeys = new LinkedHashMap<>();

    private FirebaseCrashlytics() {}

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /**
     * Kept in a map that nothing reads, whereas the real SDK attaches custom keys to crash
     * reports.
     */
    public void setCustomKey(String key, String value) {
        synchronized (customKeys) {
            customKeys.put(key, value);
        }
    }
}
