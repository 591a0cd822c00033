// Stand-in for com.google.firebase:firebase-analytics (not served here): logs each event and user
// property it receives and keeps them in the instance (events, userProperties) for tests to read;
// the app instance id is made once and kept in the app's shared preferences.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private final Context context;
    public final List<Pair<String, Bundle>> events = new ArrayList<>();
    public final Map<String, String> userProperties = new HashMap<>();
    public long sessionTimeoutMillis = 30 * 60 * 1000L;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    /**
     * One instance per application.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new FirebaseAnalytics(app);
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        Log.i(TAG, "logEvent " + name + " " + params);
        events.add(new Pair<>(name, params));
    }

    public synchronized void setUserProperty(String name, String value) {
        Log.i(TAG, "setUserProperty " + name + "=" + value);
        userProperties.put(name, value);
    }

    public void setSessionTimeoutDuration(long milliseconds) {
        sessionTimeoutMillis = milliseconds;
    }

    public Task<String> getAppInstanceId() {
        SharedPreferences preferences = context.getSharedPreferences("firebase_analytics_stand_in", Context.MODE_PRIVATE);
        String id = preferences.getString("appInstanceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("appInstanceId", id).apply();
        }
        return Tasks.forResult(id);
    }
}
