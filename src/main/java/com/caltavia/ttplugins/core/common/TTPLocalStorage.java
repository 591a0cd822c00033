/*
 * Each setter writes with apply, so getters see the value at once while the disk write finishes in
 * the background.
 */
package com.caltavia.ttplugins.core.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value storage of the plug-ins on the device, kept in shared preferences.
 */
public class TTPLocalStorage {

    private static final String PREFERENCES_NAME = "TTPLocalStorage";

    private final SharedPreferences preferences;

    public TTPLocalStorage(Context context) {
        // MODE_PRIVATE limits the file to this app, and the fixed name gives every instance the
        // same preferences.
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The preferences Unity's PlayerPrefs write to.
     */
    public static SharedPreferences getUnityPlayerPrefs(Activity activity) {
        // For example, package com.example.game opens com.example.game.v2.playerprefs.
        return activity.getSharedPreferences(activity.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
    }

    public boolean hasKey(String key) {
        return preferences.contains(key);
    }

    /**
     * Returns null when the key has no value.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        // A key stored as another type makes SharedPreferences throw ClassCastException instead of
        // returning the default.
        return preferences.getLong(key, defaultValue);
    }

    public void setLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
