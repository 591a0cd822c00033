// Stand-in for com.google.firebase:firebase-installations (the real one registers each id with
// Google's server): the installation id of the default FirebaseApp is made once and kept in the
// app's shared preferences.
package com.google.firebase.installations;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public final class FirebaseInstallations {

    private final FirebaseApp app;

    private FirebaseInstallations(FirebaseApp app) {
        this.app = app;
    }

    /**
     * Like the real one, needs the default FirebaseApp (IllegalStateException without it).
     */
    public static FirebaseInstallations getInstance() {
        return new FirebaseInstallations(FirebaseApp.getInstance());
    }

    public Task<String> getId() {
        SharedPreferences preferences = app.getApplicationContext()
                .getSharedPreferences("firebase_installations_stand_in", Context.MODE_PRIVATE);
        synchronized (FirebaseInstallations.class) {
            String id = preferences.getString("fid", null);
            if (id == null) {
                id = "f" + UUID.randomUUID().toString().replace("-", "").substring(0, 21);
                preferences.edit().putString("fid", id).commit();
            }
            return Tasks.forResult(id);
        }
    }
}
