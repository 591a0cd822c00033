package com.caltavia.ttplugins.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the user properties set through the agents on the device, so that they can be read back
 * (the Firebase agent sends them as custom signals on the first run that has remote config).
 */
public class LocalUserPropertyManager {

    private static LocalUserPropertyManager instance;

    private final Context context;
    private final SharedPreferences preferences;

    private LocalUserPropertyManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("ttpLocalUserProperties", Context.MODE_PRIVATE);
    }

    /**
     * One instance per application.
     */
    public static synchronized LocalUserPropertyManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new LocalUserPropertyManager(app);
        }
        return instance;
    }

    public void setUserProperty(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public Map<String, String> getAllUserProperties() {
        Map<String, String> properties = new HashMap<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            properties.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return properties;
    }
}
