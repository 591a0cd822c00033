// Stand-in for com.google.firebase:firebase-config (not served here). Its "server" is a Remote
// Config template file, {"parameters": {"<key>": {"defaultValue": {"value": "<text>"}}}}, named by
// the system property firebase.remoteconfig.template: fetch reads it (and fails when it is unset
// or unreadable), activate makes the fetched values the ones getAll serves. Custom signals set are
// kept in customSignals. One instance per default FirebaseApp.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class FirebaseRemoteConfig {

    public static final String TEMPLATE_PROPERTY = "firebase.remoteconfig.template";
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    private Map<String, FirebaseRemoteConfigValue> fetched;
    private Map<String, FirebaseRemoteConfigValue> active = new HashMap<>();
    public final Map<String, String> customSignals = new HashMap<>();

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    /**
     * Like the real one, needs the default FirebaseApp (IllegalStateException without it).
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    public synchronized Task<Void> setCustomSignals(CustomSignals signals) {
        customSignals.putAll(signals.signals);
        return Tasks.forResult(null);
    }

    /**
     * The template is read on every fetch; the interval is not kept to here.
     */
    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        String path = System.getProperty(TEMPLATE_PROPERTY);
        try {
            if (path == null) {
                throw new IOException("no template: system property " + TEMPLATE_PROPERTY + " is not set");
            }
            JSONObject parameters = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8))
                    .optJSONObject("parameters");
            Map<String, FirebaseRemoteConfigValue> values = new HashMap<>();
            for (Iterator<String> keys = (parameters != null ? parameters : new JSONObject()).keys(); keys.hasNext(); ) {
                String key = keys.next();
                final String value = parameters.getJSONObject(key).getJSONObject("defaultValue").getString("value");
                values.put(key, () -> value);
            }
            fetched = values;
            Log.i(TAG, "fetched " + values.keySet() + " with signals " + customSignals);
            return Tasks.forResult(null);
        } catch (IOException | JSONException e) {
            Log.i(TAG, "fetch failed: " + e);
            return Tasks.forException(e);
        }
    }

    /**
     * True when fetched values were made active.
     */
    public synchronized Task<Boolean> activate() {
        if (fetched == null) {
            return Tasks.forResult(false);
        }
        active = fetched;
        fetched = null;
        return Tasks.forResult(true);
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        return new HashMap<>(active);
    }
}
