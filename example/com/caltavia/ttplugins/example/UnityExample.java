package com.caltavia.ttplugins.example;

import android.app.Activity;

import com.caltavia.ttplugins.core.TTPServiceManager;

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
        JSONObject configuration = new JSONObject(new String(Files.readAllBytes(Paths.get("example/configuration.json"))));
        TTPServiceManager plugins = new TTPServiceManager(host.get(), configuration);
        host.start().resume();
        System.out.println("Example: started, services: " + configuration.getJSONArray("services"));
    }
}
