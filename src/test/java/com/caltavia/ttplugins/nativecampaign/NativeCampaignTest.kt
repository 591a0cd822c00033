/*
 * Tests the native campaign service, which picks a promotional video from a JSON configuration,
 * downloads its zip from a local CampaignServer, caches it and reports readiness to Unity. start
 * writes a configuration naming AppsFlyer, test doubles for billing and analytics, an optional
 * remote config and NativeCampaignImpl, with the settings pointed at the local server's domain. It
 * then resumes the activity, which begins a session. Downloads and fetches finish off the test
 * thread, so await polls for each outcome. Results are read from the Unity messages, the server's
 * hit list, local storage, analytics events and the video manager's state, and VideoChooser's
 * rules are checked directly.
 */
package com.caltavia.ttplugins.nativecampaign

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import com.caltavia.campaignserver.CampaignServer
import com.caltavia.ttplugins.appsflyer.TTPAppsFlyerImpl
import com.caltavia.ttplugins.billing.TTPBillingImpl
import com.caltavia.ttplugins.core.TTPPrivacySettingsImpl
import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.TTPServiceManager.ServiceMap
import com.caltavia.ttplugins.core.common.TTPLocalStorage
import com.caltavia.ttplugins.core.common.TTPUtils
import com.caltavia.ttplugins.core.enums.ConsentType
import com.caltavia.ttplugins.core.enums.TTPsourceType
import com.caltavia.ttplugins.core.interfaces.*
import com.unity3d.player.UnityPlayer
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSystemClock

/**
 * Unity message texts, each with a trailing space; tests look for the exact string in the list.
 */
private const val READY = "OnNativeCampaignVideoEnd "
private const val ERROR = "OnNativeCampaignVideoError "

@RunWith(RobolectricTestRunner::class)
class NativeCampaignTest {

    /** Billing whose no-ads item only a test buys. */
    class TestBilling(services: ServiceMap, configuration: JSONObject) : TTPBillingImpl(services, configuration) {
        /**
         * Tells every registered listener a no-ads purchase happened.
         */
        fun buy() = listeners.forEach { it.noAdsPurchased(true) }
    }

    class TestAnalytics(services: ServiceMap, configuration: JSONObject) : Analytics {
        val events = CopyOnWriteArrayList<String>()
        override fun logEvent(targets: Long, eventName: String, params: JSONObject, nonStandard: Boolean, internal: Boolean) {
            // Stores the event name and params as one string, so that whole sequences can be
            // compared.
            events.add("$eventName $params")
        }
        override fun addRemoteValueReadyListener(listener: Analytics.RemoteValueReadyListener) = false
    }

    class TestRemoteConfig(services: ServiceMap, configuration: JSONObject) : RemoteConfig {
        /**
         * Kept so a test can hand a remote configuration straight to the service's listeners.
         */
        val listeners = CopyOnWriteArrayList<RemoteConfig.Listener>()
        override fun isEnabled() = true
        override fun addListener(listener: RemoteConfig.Listener) { listeners.add(listener) }
    }

    @get:Rule val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Server path the campaign configuration is fetched from; writing a file at this path under
     * site makes the server serve a remote configuration.
     */
    private val configPath = "native-campaign/google/" + app.packageName
    /**
     * Folder where video() puts pre-cached copies as <id>/<id>.mp4, and where downloaded ones are
     * expected.
     */
    private val cache = File(app.cacheDir, "ttp/nativeCampaign")
    private lateinit var site: File
    private lateinit var server: CampaignServer
    private lateinit var activity: ActivityController<Activity>
    private lateinit var manager: TTPServiceManager
    private lateinit var campaign: NativeCampaignImpl

    @Before fun setUp() {
        // A fresh folder each test, served by a new CampaignServer, so files served in one test do
        // not appear in another.
        site = tmp.newFolder()
        server = CampaignServer(site, 0)
        UnityPlayer.messages.clear()
    }

    @After fun tearDown() = server.stop()

    /** The host's start: the configuration names the services, then the activity resumes. */
    private fun start(settings: String, consent: String = "PA", remoteConfig: Boolean = false) {
        val services = listOf(AppsFlyer::class.java to TTPAppsFlyerImpl::class.java, Billing::class.java to TestBilling::class.java,
            Analytics::class.java to TestAnalytics::class.java, RemoteConfig::class.java to TestRemoteConfig::class.java,
            NativeCampaign::class.java to NativeCampaignImpl::class.java)
            .filter { remoteConfig || it.first != RemoteConfig::class.java }
            .map { JSONObject().put("type", it.first.name).put("class", it.second.name) }
        val configuration = JSONObject().put("services", JSONArray(services))
            .put("privacySettings", JSONObject().put("consent", consent))
            .put("nativeCampaign", JSONObject(settings).put("serverDomain", server.domain))
        activity = Robolectric.buildActivity(Activity::class.java).create()
        manager = TTPServiceManager(activity.get(), configuration)
        // Resuming begins a session, and the config fetch and video handling follow from it.
        activity.start().resume()
        campaign = manager.getService(NativeCampaign::class.java) as NativeCampaignImpl
    }

    /** A video whose zip (a tiny fake <id>.mp4) is served; when cached, also in the cache folder. */
    private fun video(id: String, priority: Int, cached: Boolean): String {
        ZipOutputStream(File(site, "$id.zip").outputStream()).use {
            it.putNextEntry(ZipEntry("$id.mp4"))
            it.write(byteArrayOf(0, 0, 0, 8, 'f'.code.toByte(), 't'.code.toByte(), 'y'.code.toByte(), 'p'.code.toByte()))
        }
        // A cached copy is written under the cache folder, so that video needs no download.
        if (cached) write(File(cache, "$id/$id.mp4"), "mp4")
        val url = server.domain
        // The impression and tracking URLs are on the local server, so tests can check the hits
        // they cause.
        return """{"videoId":"$id","videoFileName":"$id.mp4","videoUrl":"$url/$id.zip","bundleId":"com.promo.$id",
            "priority":$priority,"impressionUrl":"$url/impression?campaign=$id","trackingUrl":"$url/track"}"""
    }

    private fun write(file: File, text: String) {
        file.parentFile!!.mkdirs()
        file.writeText(text)
    }

    /**
     * True when the properties given for location menu begin with this video's id.
     */
    private fun shows(id: String) = campaign.getProperties("menu", false)?.startsWith("""{"videoId":"$id"""") == true

    private fun newSession() {
        activity.pause()
        // 31 minutes between pause and resume make the resume a new session, which fetches the
        // configuration again.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31))
        activity.resume()
    }

    private fun await(condition: () -> Boolean) {
        // Polls up to 500 times, 20 ms apart, then asserts once more so that a timeout fails the
        // test.
        for (i in 0 until 500) if (condition()) return else Thread.sleep(20)
        assertTrue(condition())
    }

    @Test
    fun newSessionFetchesCachesAndLoadsConfig_elseLocalThenCachedOneIsUsed() {
        val local = """{"content":[${video("local", 1, false)}]}"""
        start(local)
        await { shows("local") }
        // With no server config, the local one is used after the server path is requested, and its
        // zip is downloaded.
        assertTrue(server.hits.containsAll(listOf("/$configPath", "/local.zip")))

        val remote = JSONObject("""{"content":[${video("remote", 1, false)}]}""").put("serverDomain", server.domain).toString()
        write(File(site, configPath), remote)
        start(local)
        await { shows("remote") }
        // The fetched server configuration is stored as it was served and is used over the local
        // one.
        assertEquals(remote, manager.getService(TTPLocalStorage::class.java).getString("nativeCampaignCachedConfig"))

        server.stop()
        // With the server stopped, the cached server configuration is still preferred over the
        // local one.
        start(local)
        await { shows("remote") }
    }

    @Test
    fun videoFromCacheOrDownload_installedAppSkipped_everyXDisplaysFromFirstSession() {
        // The app promoted by the first video counts as installed, so that video is skipped.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.promo.installed" })
        val local = """{"showEveryXDisplays":2,"firstDisplayAtSession":1,
            "content":[${video("installed", 1, true)},${video("v1", 2, false)}]}"""
        start(local)
        await { campaign.videoMgr.wasReady }
        // On the first launch the manager gets ready, but with firstDisplayAtSession 1 nothing is
        // offered yet.
        assertFalse(campaign.isReady("menu"))

        start(local)
        await { READY in UnityPlayer.messages }
        // v1 was not cached, so it was downloaded and unpacked into the cache, and localFile is
        // false.
        val shown = JSONObject().put("videoId", "v1").put("path", File(cache, "v1/v1.mp4").absolutePath)
            .put("localFile", false).toString()
        assertEquals(shown, campaign.getProperties("menu"))
        assertFalse(campaign.isReady("menu"))
        assertNull(campaign.getProperties("menu"))
        assertTrue(campaign.isReady("menu"))
        // With showEveryXDisplays 2, requests alternate: a video, then null with isReady false,
        // then ready again with the same video.
        assertEquals(shown, campaign.getProperties("menu"))
    }

    @Test
    fun shownClickedHidden_countImpressionOpenLinkAndSwapPendingConfig() {
        start("""{"hideBanners":true,"content":[${video("v1", 1, true)}]}""")
        TTPUtils.fetchAdvertisingId(activity.get())
        // Query expected on the impression and click URLs: the advertising id, the location as
        // adset and the video id as ad.
        val tracking = "advertising_id=${TTPUtils.getAdvertisingId()}&af_adset=menu&af_ad=v1"
        val storage = manager.getService(TTPLocalStorage::class.java)
        val popupMgr = manager.getService(PopupMgr::class.java)
        await { READY in UnityPlayer.messages }
        campaign.getProperties("menu")

        campaign.onShown("v1", "menu")
        assertEquals(1, storage.getLong("display_v1", 0))
        assertEquals(System.currentTimeMillis() / 1000.0, storage.getLong("lastSeen_v1", 0).toDouble(), 5.0)
        await { "/impression?campaign=v1&$tracking" in server.hits }
        // onShown counts the display, stores the time in seconds and hits the impression URL; it
        // also holds the rewarded-video popup.
        assertFalse(popupMgr.shouldShow(TTPsourceType.TTP_RV))

        campaign.onClicked("v1")
        assertEquals(1, storage.getLong("click_v1", 0))
        // The click is counted and the tracking URL opens with the same parameters.
        assertEquals("${server.domain}/track?$tracking", shadowOf(activity.get()).nextStartedActivity.dataString)

        // A stored display count for v2, so the test can check that the new item reads it.
        storage.setLong("display_v2", 4)
        write(File(site, configPath), """{"hideBanners":true,"content":[${video("v2", 1, false)}]}""")
        newSession()
        // The new session fetches a config with v2, but the switch waits while v1 is on screen.
        await { campaign.videoMgr.switchPending }
        assertTrue(shows("v1"))
        campaign.onHidden("v1")
        assertTrue(shows("v2"))
        // Hiding v1 applies the pending config; v2 shows with its stored count of 4, and the popup
        // hold is released.
        assertEquals(4, (campaign.videoMgr.currentVideos["v2"] as NativeCampaignItem).displayCount)
        assertTrue(popupMgr.shouldShow(TTPsourceType.TTP_RV))
        // the promoted app installed, then removed: ready again, with no show request pending
        UnityPlayer.messages.clear()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.promo.v2" })
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.promo.v2")))
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(app.packageManager).removePackage("com.promo.v2")
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.promo.v2")))
        shadowOf(Looper.getMainLooper()).idle()
        // Installing and then removing v2's app ends with exactly one ready message and no request
        // to show.
        assertEquals(listOf(READY), UnityPlayer.messages)
        // Each UI action is logged once, in the order impression, click, close.
        assertEquals(listOf("Impression", "Click", "Close").map {
            """uiInteraction {"UIAction":"$it","UILocation":"menu","UIName":"v1","UIType":"Native","platform":"ANDROID"}"""
        }, (manager.getService(Analytics::class.java) as TestAnalytics).events)
    }

    @Test
    fun noAdsPurchase_remoteDisableAds_unknownConsent_holdDisplay() {
        val local = """{"content":[${video("v1", 1, true)}]}"""
        start(local)
        await { READY in UnityPlayer.messages }
        val billing = manager.getService(Billing::class.java) as TestBilling
        billing.buy()
        billing.buy()
        // A second purchase sends no second error.
        assertEquals(listOf(READY, ERROR), UnityPlayer.messages)
        assertFalse(campaign.isReady("menu"))

        start(local, remoteConfig = true)
        (manager.getService(RemoteConfig::class.java) as TestRemoteConfig).listeners
            .forEach { it.onRemoteConfigReady(JSONObject("""{"disableAds":true}""")) }
        // Waits until the server has seen two requests before checking that disableAds cleared the
        // videos.
        await { server.hits.size == 2 }
        assertTrue(campaign.videoMgr.currentVideos.isEmpty())
        assertFalse(campaign.isReady("menu"))

        start(local, consent = "UNKNOWN")
        await { campaign.videoMgr.wasReady }
        // With unknown consent nothing is offered, even once ready.
        assertNull(campaign.getProperties("menu"))
        (manager.getService(PrivacySettings::class.java) as TTPPrivacySettingsImpl).setConsent(ConsentType.PA)
        // Setting consent makes the campaign ready at once.
        assertTrue(campaign.isReady("menu"))
    }

    /** Videos as buildConfigJson lists them: "id priority installed onDisk [condition count]"; display = click = actual. */
    private fun videos(actual: Int, vararg specs: String) = JSONArray(specs.map { spec ->
        val (id, priority, installed, onDisk) = spec.split(" ")
        JSONObject("""{"videoId":"$id","priority":$priority,"isInstalled":$installed,"existsOnDisk":$onDisk,
            "display":$actual,"click":$actual}""").also { video ->
            spec.split(" ").getOrNull(4)?.let {
                video.put("switchVideo", JSONObject().put("condition", it).put("count", spec.split(" ")[5].toInt()))
            }
        }
    })

    @Test
    fun chooserShowsUnderCountVideoByPriorityElseLowestRatio_downloadsFirstInRotationUnlessOnDisk() {
        fun show(actual: Int, vararg specs: String) = VideoChooser.chooseAvailableVideo(videos(actual, *specs))
        // A video with an installed app, or one not on disk, is never offered, so null.
        assertNull(show(0, "installed 1 true true", "absent 1 false false"))
        // Between videos not yet limited, the lower priority number wins.
        assertEquals("low", show(0, "high 2 false true", "low 1 false true"))
        // actual 2 reaches "reached"'s display count 2, but "under" is below its click count 3, so
        // it wins despite its priority.
        assertEquals("under", show(2, "reached 1 false true display 2", "under 2 false true click 3"))
        // All counts are reached at actual 9, so the lowest ratio of actual to count wins: 9/5 for
        // ratio1 beats 9/2 for ratio4, and the zero count is passed over.
        assertEquals("ratio1", show(9, "ratio4 1 false true display 2", "zero 2 false true display 0", "ratio1 3 false true click 5"))
        // A zero-count video is still chosen when it is the only candidate.
        assertEquals("zero", show(9, "zero 1 false true click 0"))
        // A switch condition other than display or click leaves no video to show.
        assertNull(show(0, "other 1 false true time 1"))
        val noCount = videos(0, "noCount 1 false true display 0")
        noCount.getJSONObject(0).getJSONObject("switchVideo").remove("count")
        // A switchVideo without a count does not stop the video from being chosen.
        assertEquals("noCount", VideoChooser.chooseAvailableVideo(noCount))

        // The first video that is not installed and not on disk is downloaded.
        assertEquals("absent", VideoChooser.chooseVideoToDownload(videos(0, "installed 1 true false", "absent 2 false false")))
        // The video first in rotation is already on disk, so nothing is downloaded.
        assertNull(VideoChooser.chooseVideoToDownload(videos(0, "absent 2 false false", "onDisk 1 false true")))
        // "reached" has met its click count 1, so "next" is first in rotation and, being off disk,
        // is downloaded.
        assertEquals("next", VideoChooser.chooseVideoToDownload(videos(1, "reached 1 false true click 1", "next 2 false false display 2")))
    }

    @Test
    fun trackingParamsNeedAppsFlyer_skipUnknownAdset() {
        start("{}")
        TTPUtils.fetchAdvertisingId(activity.get())
        val item = NativeCampaignItem(manager.services, JSONObject(video("v1", 1, false)), true)
        val ad = "advertising_id=" + TTPUtils.getAdvertisingId()
        item.location = "menu"
        item.videoPath = "/cache/v1/promo.mp4"
        // An existing query gets & parameters. The adset is the location, and the ad is the file
        // name with its folder and extension removed.
        assertEquals("http://t/?a=1&$ad&af_adset=menu&af_ad=promo", item.addTrackingParams("http://t/?a=1"))
        item.location = "NA"
        item.videoPath = "promo.mp4"
        // No query yet gives ?, location "NA" leaves out af_adset, and a bare file name still
        // gives af_ad.
        assertEquals("http://t?$ad&af_ad=promo", item.addTrackingParams("http://t"))
        item.location = null
        item.videoPath = null
        // Null location and path leave only the advertising id, and a null URL gives null.
        assertEquals("http://t?$ad", item.addTrackingParams("http://t"))
        assertNull(item.addTrackingParams(null))

        val bare = TTPServiceManager(activity.get(), JSONObject())
        // An empty configuration has no services, and there addTrackingParams returns null.
        assertNull(NativeCampaignItem(bare.services, item.config, true).addTrackingParams("http://t"))
    }

    @Test
    fun badCacheIgnored_disablingServerConfigCachedAtOnceAndOverridesLocalOne() {
        val local = """{"content":[${video("v1", 1, true)}]}"""
        val storage = TTPLocalStorage(app)
        // An unreadable cached configuration, which has to be ignored in favour of the local one.
        storage.setString("nativeCampaignCachedConfig", "{")
        start(local)
        await { campaign.isReady("menu") }

        val disabling = JSONObject().put("enable", false).put("serverDomain", server.domain).toString()
        write(File(site, configPath), disabling)
        newSession()
        await { ERROR in UnityPlayer.messages }
        // A disabling server configuration is cached as soon as it is fetched and sends the error
        // message.
        assertEquals(disabling, storage.getString("nativeCampaignCachedConfig"))
        assertFalse(campaign.isReady("menu"))
        start(local)
        // On relaunch, the cached disabling configuration overrides the local one that would
        // enable the campaign.
        assertFalse(campaign.enabled)
    }
}
