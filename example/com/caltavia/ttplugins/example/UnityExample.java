/*
 * Drives the plug-ins end to end in one JVM test: a Robolectric activity hosts them, a local
 * CampaignServer serves the native campaign, and each service is then called in the order a game
 * would use it. The configuration file is read and patched with the server's domain before
 * TTPServiceManager is built from it, so the server has to be started first. After each call that
 * queues main-thread work, idle() runs Robolectric's queued main-looper tasks; the campaign wait
 * also sleeps, because its files come over the network. Results are only printed, and nothing is
 * asserted.
 */
package com.caltavia.ttplugins.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.caltavia.campaignserver.CampaignServer;
import com.caltavia.ttplugins.analytics.TTPAnalytics;
import com.caltavia.ttplugins.core.TTPServiceManager;
import com.caltavia.ttplugins.core.interfaces.Analytics;
import com.caltavia.ttplugins.core.interfaces.CrossDevicePersistency;
import com.caltavia.ttplugins.core.interfaces.NativeCampaign;
import com.caltavia.ttplugins.core.interfaces.RewardedAds;
import com.caltavia.ttplugins.rewardedads.TTPRewardedAdsServiceImpl;
import com.caltavia.ttplugins.core.interfaces.Social;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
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
        // Only create() runs here, so the activity exists as a Context for Firebase and the
        // plug-ins; start and resume come after the services are built.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).create();
        // the host sets up Firebase; remote config serves example/remoteconfig.json
        FirebaseApp.initializeApp(host.get(), new FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setApiKey("key").setProjectId("example").build());
        System.setProperty("firebase.remoteconfig.template", "example/remoteconfig.json");
        JSONObject configuration = new JSONObject(new String(Files.readAllBytes(Paths.get("example/configuration.json"))));
        // The server has to run before the configuration is patched, because its domain is only
        // known once it has started.
        CampaignServer campaignServer = startCampaignServer(host.get().getPackageName());
        // The configuration's nativeCampaign section must exist, or getJSONObject throws; its
        // serverDomain is replaced so the campaign service talks to the local server.
        configuration.getJSONObject("nativeCampaign").put("serverDomain", campaignServer.getDomain());
        TTPServiceManager plugins = new TTPServiceManager(host.get(), configuration);
        // The services are built while the activity is created but not yet resumed, so the
        // plug-ins receive the start and resume transitions through its lifecycle.
        host.start().resume();
        // Runs what the services queued on Robolectric's main looper during start-up, such as the
        // first remote config fetch's completion.
        idle();

        TTPAnalytics analytics = (TTPAnalytics) plugins.getService(Analytics.class);
        analytics.logEvent(1L, "cpe_level_3", new JSONObject().put("score", 120), false, false);
        // The listener fires once: when the first fetch completes, or after 5 seconds with
        // whatever values are there, or at once with null if no agent serves remote values.
        analytics.getRemoteValue("coins", value -> System.out.println("Example: remote coins = " + value), 5);
        idle();

        Social social = plugins.getService(Social.class);
        social.signIn(false); // silent: no account kept on a fresh device
        idle();

        CrossDevicePersistency cloudSave = plugins.getService(CrossDevicePersistency.class);
        cloudSave.setObjectForKey(120, "coins"); // offline: kept on the device, marked to sync
        System.out.println("Example: saved coins = " + cloudSave.objectForKey("coins"));
        NativeCampaign campaign = plugins.getService(NativeCampaign.class);
        // Waits at most 100 × 50 ms, about 5 seconds, for the campaign to load; if it never
        // becomes ready, the getProperties call below may fail.
        for (int i = 0; i < 100 && !campaign.isReady("menu"); i++) {
            Thread.sleep(50); // the campaign's config and video come from the campaign server
            idle();
        }
        // The videoId read here is "promo", the one written into the server's campaign config by
        // startCampaignServer.
        String videoId = new JSONObject(campaign.getProperties("menu")).getString("videoId");
        campaign.onShown(videoId, "menu");
        campaign.onHidden(videoId);
        // The short sleep gives the impression request time to reach the server before its hit
        // count is printed.
        Thread.sleep(200);
        System.out.println("Example: campaign server hits " + campaignServer.hits);
        campaignServer.stop();

        RewardedAds rewardedAds = plugins.getService(RewardedAds.class);
        TTPRewardedAdsServiceImpl.setBackgroundRevenueCallback(revenue -> System.out.println("Example: ad revenue " + revenue));
        // The && stops show from being called at all when no rewarded ad is ready, so false is
        // printed without an attempt.
        System.out.println("Example: rewarded ad shown " + (rewardedAds.isReady() && rewardedAds.show("shop")));
        idle();
        System.out.println("Example: done");
    }

    /** The campaign server's folder: the campaign config for this app and one video zip. */
    private static CampaignServer startCampaignServer(String appId) throws Exception {
        File folder = new File("target/example-campaign");
        // Creates the native-campaign/google folder where the per-app config file is written
        // below.
        new File(folder, "native-campaign/google").mkdirs();
        // The zip holds a single promo.mp4 entry whose bytes are plain text, enough for the
        // download and unzip steps.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "promo.zip")))) {
            zip.putNextEntry(new ZipEntry("promo.mp4"));
            zip.write("not really a video".getBytes());
        }
        CampaignServer server = new CampaignServer(folder, 0);
        String domain = server.getDomain();
        // The config file is named after the host's package name, and its videoUrl and
        // impressionUrl both point back to this server's domain.
        Files.write(new File(folder, "native-campaign/google/" + appId).toPath(), new JSONObject()
                .put("serverDomain", domain)
                .put("content", new JSONArray().put(new JSONObject()
                        .put("videoId", "promo").put("videoFileName", "promo.mp4").put("bundleId", "com.example.promo")
                        .put("videoUrl", domain + "/promo.zip").put("impressionUrl", domain + "/impression")))
                .toString().getBytes());
        return server;
    }

    private static void idle() {
        // Runs every task already due on the paused main looper; delayed posts that are not yet
        // due stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
