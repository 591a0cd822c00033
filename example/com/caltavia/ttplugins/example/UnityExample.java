package com.caltavia.ttplugins.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.caltavia.ttplugins.analytics.TTPAnalytics;
import com.caltavia.ttplugins.core.TTPServiceManager;
import com.caltavia.ttplugins.core.interfaces.Analytics;
import com.caltavia.ttplugins.core.interfaces.CrossDevicePersistency;
import com.caltavia.ttplugins.core.interfaces.Social;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays Unity's part under Robolectric: builds the host activity, starts the plug-ins with
 * example/configuration.json, resumes the activity and calls one job of each service as Unity
 * would. What Unity receives is printed by the UnityPlayer stand-in ("Unity <- ...").
 * Run: mvn -q test -Dtest=UnityExample (the normal test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() throws Exception {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).create();
        // the host sets up Firebase; remote config serves example/remoteconfig.json
        FirebaseApp.initializeApp(host.get(), new FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setApiKey("key").setProjectId("example").build());
        System.setProperty("firebase.remoteconfig.template", "example/remoteconfig.json");
        JSONObject configuration = new JSONObject(new String(Files.readAllBytes(Paths.get("example/configuration.json"))));
        TTPServiceManager plugins = new TTPServiceManager(host.get(), configuration);
        host.start().resume();
        idle();

        TTPAnalytics analytics = (TTPAnalytics) plugins.getService(Analytics.class);
        analytics.logEvent(1L, "cpe_level_3", new JSONObject().put("score", 120), false, false);
        analytics.getRemoteValue("coins", value -> System.out.println("Example: remote coins = " + value), 5);
        idle();

        Social social = plugins.getService(Social.class);
        social.signIn(false); // silent: no account kept on a fresh device
        idle();

        CrossDevicePersistency cloudSave = plugins.getService(CrossDevicePersistency.class);
        cloudSave.setObjectForKey(120, "coins"); // offline: kept on the device, marked to sync
        System.out.println("Example: saved coins = " + cloudSave.objectForKey("coins"));
        System.out.println("Example: done");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
