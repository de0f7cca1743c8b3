// Stand-in for the Firebase SDK (com.google.firebase:firebase-config), which the registry does not serve.
// Only the public members the app calls. The console's values are the JSON file (key -> string) named by
// the system property firebase.remoteconfig.values (stubs/firebase/remote-config.json, given to the test
// and start JVMs as stubs/hosts is): fetchAndActivate makes them the active values, and getString returns
// the active value, or "" as the real client does for a key with no value.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final String DEFAULT_VALUE_FOR_STRING = "";
    private static FirebaseRemoteConfig instance;
    private Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig() {}

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /**
     * Settings are ignored, so every fetch rereads the file; the real client serves cached values
     * within the minimum fetch interval.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** Fetches the console's values and activates them; true when the active values changed. */
    public synchronized Task<Boolean> fetchAndActivate() {
        Map<String, String> fetched = new HashMap<>();
        String path = System.getProperty("firebase.remoteconfig.values");
        try {
            if (path != null) {
                JSONObject values = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fetched.put(key, values.getString(key));
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        // The real client returns true when this call activated fetched values; here it is true
        // only when they differ from the active ones.
        boolean changed = !fetched.equals(active);
        active = fetched;
        return Tasks.forResult(changed);
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value != null ? value : DEFAULT_VALUE_FOR_STRING;
    }
}
