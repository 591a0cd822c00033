package com.caltavia.ttplugins.nativecampaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.caltavia.campaignserver.CampaignServer;
import com.caltavia.ttplugins.appsflyer.TTPAppsFlyerImpl;
import com.caltavia.ttplugins.billing.TTPBillingImpl;
import com.caltavia.ttplugins.core.TTPPrivacySettingsImpl;
import com.caltavia.ttplugins.core.TTPServiceManager;
import com.caltavia.ttplugins.core.common.TTPLocalStorage;
import com.caltavia.ttplugins.core.common.TTPUtils;
import com.caltavia.ttplugins.core.enums.ConsentType;
import com.caltavia.ttplugins.core.enums.TTPsourceType;
import com.caltavia.ttplugins.core.interfaces.Analytics;
import com.caltavia.ttplugins.core.interfaces.AppsFlyer;
import com.caltavia.ttplugins.core.interfaces.Billing;
import com.caltavia.ttplugins.core.interfaces.NativeCampaign;
import com.caltavia.ttplugins.core.interfaces.PopupMgr;
import com.caltavia.ttplugins.core.interfaces.PrivacySettings;
import com.caltavia.ttplugins.core.interfaces.RemoteConfig;
import com.caltavia.ttplugins.core.interfaces.internal.TTPNoAdsItemPurchased;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class NativeCampaignTest {

    /** Billing whose no-ads item only a test buys. */
    public static final class TestBilling extends TTPBillingImpl {
        public TestBilling(TTPServiceManager.ServiceMap services, JSONObject configuration) {
            super(services, configuration);
        }

        void buy() {
            for (TTPNoAdsItemPurchased listener : listeners) listener.noAdsPurchased(true);
        }
    }

    public static final class TestAnalytics implements Analytics {
        final List<String> events = new CopyOnWriteArrayList<>();

        public TestAnalytics(TTPServiceManager.ServiceMap services, JSONObject configuration) {
        }

        @Override
        public void logEvent(long targets, String eventName, JSONObject params, boolean timed, boolean important) {
            events.add(eventName + " " + params);
        }
    }

    /** Remote config whose values the test hands over. */
    public static final class TestRemoteConfig implements RemoteConfig {
        final List<Listener> listeners = new ArrayList<>();

        public TestRemoteConfig(TTPServiceManager.ServiceMap services, JSONObject configuration) {
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void addListener(Listener listener) {
            listeners.add(listener);
        }
    }

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final String appId = RuntimeEnvironment.getApplication().getPackageName();
    private final File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ttp/nativeCampaign");
    private File site;
    private CampaignServer server;
    private ActivityController<Activity> activity;
    private TTPServiceManager manager;
    private NativeCampaignImpl campaign;

    @Before
    public void setUp() throws IOException {
        site = tmp.newFolder();
        server = new CampaignServer(site, 0);
        UnityPlayer.messages.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void start(String settings) throws Exception {
        start(settings, "PA", false);
    }

    /** The host's start: the configuration names the services, then the activity resumes. */
    private void start(String settings, String consent, boolean remoteConfig) throws Exception {
        JSONArray services = new JSONArray().put(entry(AppsFlyer.class, TTPAppsFlyerImpl.class))
                .put(entry(Billing.class, TestBilling.class)).put(entry(Analytics.class, TestAnalytics.class));
        if (remoteConfig) services.put(entry(RemoteConfig.class, TestRemoteConfig.class));
        services.put(entry(NativeCampaign.class, NativeCampaignImpl.class));
        JSONObject configuration = new JSONObject().put("services", services)
                .put("privacySettings", new JSONObject().put("consent", consent))
                .put("nativeCampaign", new JSONObject(settings).put("serverDomain", server.getDomain()));
        activity = Robolectric.buildActivity(Activity.class).create();
        manager = new TTPServiceManager(activity.get(), configuration);
        activity.start().resume();
        campaign = (NativeCampaignImpl) manager.getService(NativeCampaign.class);
    }

    private static JSONObject entry(Class<?> type, Class<?> implementation) throws Exception {
        return new JSONObject().put("type", type.getName()).put("class", implementation.getName());
    }

    /** A campaign video whose zip (holding a tiny fake <id>.mp4) is served; cached: also in the cache folder. */
    private String video(String id, int priority, boolean cached) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(site, id + ".zip")))) {
            zip.putNextEntry(new ZipEntry(id + ".mp4"));
            zip.write(new byte[] {0, 0, 0, 8, 'f', 't', 'y', 'p'});
        }
        if (cached) write(new File(cache, id + "/" + id + ".mp4"), "mp4");
        String url = server.getDomain() + "/";
        return new JSONObject().put("videoId", id).put("videoFileName", id + ".mp4").put("videoUrl", url + id + ".zip")
                .put("bundleId", "com.promo." + id).put("priority", priority)
                .put("impressionUrl", url + "impression?campaign=" + id).put("trackingUrl", url + "track").toString();
    }

    private void serveConfig(String config) throws IOException {
        write(new File(site, "native-campaign/google/" + appId), config);
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    private String shownId() throws Exception {
        String properties = campaign.getProperties("menu", false);
        return properties == null ? null : new JSONObject(properties).getString("videoId");
    }

    private void newSession() {
        activity.pause();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        activity.resume();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(condition.getAsBoolean());
    }

    private boolean shows(String id) {
        try {
            return id.equals(shownId());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void newSessionFetchesCachesAndLoadsConfig_elseLocalThenCachedOneIsUsed() throws Exception {
        String local = "{\"content\":[" + video("local", 1, false) + "]}";
        start(local);
        await(() -> shows("local"));
        assertTrue(server.hits.containsAll(List.of("/native-campaign/google/" + appId, "/local.zip")));

        String remote = new JSONObject("{\"content\":[" + video("remote", 1, false) + "]}")
                .put("serverDomain", server.getDomain()).toString();
        serveConfig(remote);
        start(local);
        await(() -> shows("remote"));
        assertEquals(remote, manager.getService(TTPLocalStorage.class).getString("nativeCampaignCachedConfig"));

        server.stop();
        start(local);
        await(() -> shows("remote"));
    }

    @Test
    public void videoFromCacheOrDownload_installedAppSkipped_everyXDisplaysFromFirstSession() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.promo.installed";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        String local = "{\"showEveryXDisplays\":2,\"firstDisplayAtSession\":1,\"content\":["
                + video("installed", 1, true) + "," + video("v1", 2, false) + "]}";
        start(local);
        await(() -> campaign.videoMgr.wasReady);
        assertFalse(campaign.isReady("menu"));
        assertTrue(server.hits.contains("/v1.zip"));

        start(local);
        await(() -> UnityPlayer.messages.contains("OnNativeCampaignVideoEnd "));
        String shown = new JSONObject().put("videoId", "v1").put("path", new File(cache, "v1/v1.mp4").getAbsolutePath())
                .put("localFile", false).toString();
        assertEquals(shown, campaign.getProperties("menu"));
        assertFalse(campaign.isReady("menu"));
        assertNull(campaign.getProperties("menu"));
        assertTrue(campaign.isReady("menu"));
        assertEquals(shown, campaign.getProperties("menu"));
    }

    @Test
    public void shownClickedHidden_countImpressionOpenLinkAndSwapPendingConfig() throws Exception {
        start("{\"hideBanners\":true,\"content\":[" + video("v1", 1, true) + "]}");
        TTPUtils.fetchAdvertisingId(activity.get());
        String tracking = "advertising_id=" + TTPUtils.getAdvertisingId() + "&af_adset=menu&af_ad=v1";
        TestAnalytics analytics = (TestAnalytics) manager.getService(Analytics.class);
        TTPLocalStorage storage = manager.getService(TTPLocalStorage.class);
        PopupMgr popupMgr = manager.getService(PopupMgr.class);
        await(() -> UnityPlayer.messages.contains("OnNativeCampaignVideoEnd "));
        campaign.getProperties("menu");

        campaign.onShown("v1", "menu");
        assertEquals(1, storage.getLong("display_v1", 0));
        assertEquals(System.currentTimeMillis() / 1000, storage.getLong("lastSeen_v1", 0), 5);
        await(() -> server.hits.contains("/impression?campaign=v1&" + tracking));
        assertFalse(popupMgr.shouldShow(TTPsourceType.TTP_INTERSTITIAL));

        campaign.onClicked("v1");
        assertEquals(1, storage.getLong("click_v1", 0));
        assertEquals(server.getDomain() + "/track?" + tracking,
                shadowOf(activity.get()).getNextStartedActivity().getDataString());

        serveConfig("{\"content\":[" + video("v2", 1, false) + "]}");
        newSession();
        await(() -> campaign.videoMgr.switchPending);
        assertTrue(shows("v1"));
        campaign.onHidden("v1");
        assertTrue(shows("v2"));
        assertTrue(popupMgr.shouldShow(TTPsourceType.TTP_INTERSTITIAL));
        String event = "uiInteraction {\"UIAction\":\"%s\",\"UILocation\":\"menu\",\"UIName\":\"v1\",\"UIType\":\"Native\",\"platform\":\"ANDROID\"}";
        assertEquals(List.of(String.format(event, "Impression"), String.format(event, "Click"), String.format(event, "Close")),
                analytics.events);
    }

    @Test
    public void noAdsPurchase_remoteDisableAds_unknownConsent_holdDisplay() throws Exception {
        String local = "{\"content\":[" + video("v1", 1, true) + "]}";
        start(local);
        await(() -> campaign.isReady("menu"));
        TestBilling billing = (TestBilling) manager.getService(Billing.class);
        billing.buy();
        billing.buy();
        assertEquals(List.of("OnNativeCampaignVideoEnd ", "OnNativeCampaignVideoError "), UnityPlayer.messages);
        assertFalse(campaign.isReady("menu"));

        start(local, "PA", true);
        for (RemoteConfig.Listener listener : ((TestRemoteConfig) manager.getService(RemoteConfig.class)).listeners) {
            listener.onRemoteConfigReady(new JSONObject("{\"disableAds\":true}"));
        }
        await(() -> server.hits.size() == 2);
        assertTrue(campaign.videoMgr.currentVideos.isEmpty());
        assertFalse(campaign.isReady("menu"));

        start(local, "UNKNOWN", false);
        await(() -> campaign.videoMgr.wasReady);
        assertNull(campaign.getProperties("menu"));
        ((TTPPrivacySettingsImpl) manager.getService(PrivacySettings.class)).setConsent(ConsentType.PA);
        assertTrue(campaign.isReady("menu"));
    }

    @Test
    public void chooserShowsUnderCountVideoFirstThenLowestRatio() {
        JSONArray skipped = new JSONArray().put(choice("installed", 1, true, true, null, 0, 0)).put(choice("absent", 1, false, false, null, 0, 0));
        assertNull(VideoChooser.chooseAvailableVideo(skipped));
        assertEquals("low", VideoChooser.chooseAvailableVideo(new JSONArray()
                .put(choice("high", 2, false, true, null, 0, 0)).put(choice("low", 1, false, true, null, 0, 0))));
        assertEquals("under", VideoChooser.chooseAvailableVideo(new JSONArray()
                .put(choice("reached", 1, false, true, "display", 2, 2)).put(choice("under", 2, false, true, "click", 3, 2))));
        assertEquals("ratio1", VideoChooser.chooseAvailableVideo(new JSONArray().put(choice("ratio3", 1, false, true, "display", 2, 6))
                .put(choice("zero", 2, false, true, "display", 0, 9)).put(choice("ratio1", 3, false, true, "click", 5, 9))));
        assertEquals("zero", VideoChooser.chooseAvailableVideo(new JSONArray().put(choice("zero", 1, false, true, "click", 0, 9))));
        assertNull(VideoChooser.chooseAvailableVideo(new JSONArray().put(choice("other", 1, false, true, "time", 1, 0))));
        JSONArray noCount = new JSONArray().put(choice("noCount", 1, false, true, "display", 0, 0));
        noCount.optJSONObject(0).optJSONObject("switchVideo").remove("count");
        assertEquals("noCount", VideoChooser.chooseAvailableVideo(noCount));
    }

    @Test
    public void downloadsFirstVideoInRotationUnlessOnDisk() {
        assertEquals("absent", VideoChooser.chooseVideoToDownload(new JSONArray()
                .put(choice("installed", 1, true, false, null, 0, 0)).put(choice("absent", 2, false, false, null, 0, 0))));
        assertNull(VideoChooser.chooseVideoToDownload(new JSONArray()
                .put(choice("absent", 2, false, false, null, 0, 0)).put(choice("onDisk", 1, false, true, null, 0, 0))));
        assertEquals("next", VideoChooser.chooseVideoToDownload(new JSONArray()
                .put(choice("reached", 1, false, true, "click", 1, 1)).put(choice("next", 2, false, false, "display", 1, 0))));
    }

    private static JSONObject choice(String id, int priority, boolean installed, boolean onDisk, String condition, int count, int actual) {
        try {
            JSONObject video = new JSONObject().put("videoId", id).put("priority", priority).put("isInstalled", installed)
                    .put("existsOnDisk", onDisk).put("display", actual).put("click", actual);
            return condition == null ? video : video.put("switchVideo", new JSONObject().put("condition", condition).put("count", count));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void trackingParamsNeedAppsFlyerAndSkipUnknownAdset() throws Exception {
        start("{}");
        TTPUtils.fetchAdvertisingId(activity.get());
        NativeCampaignItem item = new NativeCampaignItem(manager.services, new JSONObject(video("v1", 1, false)), true);
        String ad = "advertising_id=" + TTPUtils.getAdvertisingId();
        item.location = "menu";
        item.videoPath = "/cache/v1/promo.mp4";
        assertEquals("http://t/?a=1&" + ad + "&af_adset=menu&af_ad=promo", item.addTrackingParams("http://t/?a=1"));
        item.location = "NA";
        item.videoPath = "promo.mp4";
        assertEquals("http://t?" + ad + "&af_ad=promo", item.addTrackingParams("http://t"));
        item.location = null;
        item.videoPath = null;
        assertEquals("http://t?" + ad, item.addTrackingParams("http://t"));
        assertNull(item.addTrackingParams(null));

        TTPServiceManager bare = new TTPServiceManager(activity.get(), new JSONObject());
        item = new NativeCampaignItem(bare.services, new JSONObject(video("v1", 1, false)), true);
        assertNull(item.addTrackingParams("http://t"));
    }

    @Test
    public void cachedConfigOverridesLocalOne_disablingServerConfigIsCachedAtOnce() throws Exception {
        String local = "{\"content\":[" + video("v1", 1, true) + "]}";
        TTPLocalStorage storage = new TTPLocalStorage(RuntimeEnvironment.getApplication());
        storage.setString("nativeCampaignCachedConfig", "{");
        start(local);
        await(() -> campaign.isReady("menu"));

        String disabling = new JSONObject().put("enable", false).put("serverDomain", server.getDomain()).toString();
        serveConfig(disabling);
        newSession();
        await(() -> UnityPlayer.messages.contains("OnNativeCampaignVideoError "));
        assertEquals(disabling, storage.getString("nativeCampaignCachedConfig"));
        assertFalse(campaign.isReady("menu"));

        new File(site, "native-campaign/google/" + appId).delete();
        start(local);
        assertFalse(campaign.enabled);
        await(() -> server.hits.size() == 3);
        assertTrue(campaign.videoMgr.currentVideos.isEmpty());
    }
}
