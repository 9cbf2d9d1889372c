// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (firebase-config is not served).
// There is no Firebase project behind the app, so a fetch never gets values: fetchAndActivate finishes
// unsuccessfully, and every key answers "" (Firebase's own answer for a key it does not have), so the
// callers fall back to their defaults. A test's own call (setValuesForTest) gives the project's values:
// the next fetchAndActivate then succeeds and activates them.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private FirebaseRemoteConfigSettings settings;
    private static volatile Map<String, String> fetched;
    private volatile Map<String, String> active = new HashMap<>();

    /** The values the Firebase project would hand out (null: none); for a test's own call. */
    public static void setValuesForTest(Map<String, String> values) {
        fetched = values == null ? null : new HashMap<>(values);
    }

    private FirebaseRemoteConfig() {}

    public static FirebaseRemoteConfig getInstance() { return INSTANCE; }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return new Task<>(true, null);
    }

    public Task<Boolean> fetchAndActivate() {
        Map<String, String> values = fetched;
        if (values == null) {
            return new Task<>(false, false);
        }
        active = values;
        return new Task<>(true, true);
    }

    public String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
