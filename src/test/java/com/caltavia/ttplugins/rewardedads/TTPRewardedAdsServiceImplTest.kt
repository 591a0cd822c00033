/*
 * Runs the rewarded-ads service inside a service manager built for each test on a Robolectric
 * activity, with AdNetworkService as the ad provider and each behaviour set through extra JSON
 * sections. The tests call start with a configuration, then idle the main looper so the provider's
 * posted mediation init, caching and show callbacks run. After that they check isReady, the result
 * of show and the messages recorded in UnityPlayer.messages. Each recorded message is a method
 * name, a space, then a payload, which heard splits apart.
 */
package com.caltavia.ttplugins.rewardedads

import android.app.Activity
import android.os.Looper
import com.caltavia.ttplugins.adnetwork.AdNetworkService
import com.caltavia.ttplugins.analytics.TTPAnalytics
import com.caltavia.ttplugins.analyticsagents.firebase.FirebaseAgent
import com.caltavia.ttplugins.core.TTPRemoteConfigImpl
import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.enums.TTPsourceType
import com.caltavia.ttplugins.core.interfaces.Analytics
import com.caltavia.ttplugins.core.interfaces.Interstitials
import com.caltavia.ttplugins.core.interfaces.PopupMgr
import com.caltavia.ttplugins.core.interfaces.RemoteConfig
import com.caltavia.ttplugins.core.interfaces.RewardedAds
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPAdProvider
import com.caltavia.ttplugins.interstitials.InterstitialsService
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.unity3d.player.UnityPlayer
import java.io.File
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TTPRewardedAdsServiceImplTest {
    /**
     * JUnit creates a new test instance for each test, so each test gets its own activity; every
     * manager a test starts shares it, which is why finish() in one test makes that test's later
     * shows fail.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * UnityPlayer.messages is reached through the class, so it outlives a single test; without
     * this clear, one test's messages would be counted by the next.
     */
    @Before
    fun clearMessages() = UnityPlayer.messages.clear()

    /**
     * Each entry pairs an interface with the implementation class the manager should create, both
     * given by fully qualified name.
     */
    private fun entry(type: Class<*>, impl: Class<*>) = JSONObject().put("type", type.name).put("class", impl.name)

    /** Starts the services as the host does; rv is the "rewardedAds" configuration. */
    private fun start(rv: String, more: String = "{}", inter: Boolean = false, remote: Boolean = false): TTPServiceManager {
        val services = JSONArray()
        // The chained put on the next line belongs to the same expression, so analytics and remote
        // config are both added only when remote is true, and always ahead of the ad provider.
        if (remote) services.put(entry(Analytics::class.java, TTPAnalytics::class.java))
            .put(entry(RemoteConfig::class.java, TTPRemoteConfigImpl::class.java))
        services.put(entry(TTPAdProvider::class.java, AdNetworkService::class.java))
            .put(entry(RewardedAds::class.java, TTPRewardedAdsServiceImpl::class.java))
        // The interstitials service is listed only for the backfill tests.
        if (inter) services.put(entry(Interstitials::class.java, InterstitialsService::class.java))
        // The rewardedAds and services keys are put after more is parsed, so they replace any keys
        // of the same name in more.
        return TTPServiceManager(activity, JSONObject(more).put("rewardedAds", JSONObject(rv)).put("services", services))
    }

    private fun rewardedAds(m: TTPServiceManager) = m.getService(RewardedAds::class.java)

    /**
     * Runs every task queued on the main looper, such as the provider's mediation init, fill and
     * the show callbacks; until then none of them has run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The trailing space keeps a name from matching a longer name with the same start.
     */
    private fun heard(method: String) =
        UnityPlayer.messages.filter { it.startsWith("$method ") }.map { it.substringAfter(' ') }

    /**
     * single() fails the test unless exactly one close message was sent.
     */
    private fun closeResult() = JSONObject(heard("OnRewardedAdsClosed").single())

    @Test
    fun modeFromConfigurationCachesOnceMediationIsUp() {
        // With numOfAds 2 the provider's fill keeps loading until two ads are held, and each load
        // reports onAdLoaded, hence two Ready messages.
        val rv = rewardedAds(start("""{"mode": "preloadCaching", "rewardedAdsAdMobKey": "unit-1", "numOfAds": 2}"""))
        // Mediation init and caching are only posted so far, so nothing is loaded yet.
        assertFalse(rv.isReady)
        idle()
        assertTrue(rv.isReady)
        assertEquals(2, heard("OnRewardedAdsReady").size)
    }

    @Test
    fun remoteConfigIsLaidOverTheConfiguration() {
        // Remote config needs a default FirebaseApp, so one is created from minimal options.
        FirebaseApp.initializeApp(activity, FirebaseOptions.Builder()
            .setApplicationId("1:1:android:1").setApiKey("key").setProjectId("project").build())
        val template = File.createTempFile("remoteconfig", ".json")
        template.writeText(JSONObject().put("parameters", JSONObject().put("rewardedAds", JSONObject()
            .put("defaultValue", JSONObject().put("value", """{"rewardedAdsAdMobKey": "unit-2"}""")))).toString())
        // The system property named by TEMPLATE_PROPERTY points remote config at the template file
        // written above.
        System.setProperty(FirebaseRemoteConfig.TEMPLATE_PROPERTY, template.path)
        try {
            // SINGLE names unit-1, so a close reporting unit-2 shows the remote value won over the
            // local configuration.
            val rv = rewardedAds(start(SINGLE, ANALYTICS, remote = true))
            idle()
            assertTrue(rv.show("shop"))
            idle()
            assertEquals("unit-2", closeResult().getString("adUnitId"))
        } finally {
            FirebaseApp.clearInstancesForTest()
            System.clearProperty(FirebaseRemoteConfig.TEMPLATE_PROPERTY)
            template.delete()
        }
    }

    @Test
    fun configurationModes() {
        // disabled: nothing cached or reported, show refused
        val off = rewardedAds(start("""{"mode": "disabled", "rewardedAdsAdMobKey": "unit-1"}"""))
        idle()
        assertFalse(off.show("shop"))
        // Disabled mode sends not even a NotReady message.
        assertTrue(UnityPlayer.messages.isEmpty())
        // single caching (the default mode) needs a key
        val noKey = rewardedAds(start("{}"))
        idle()
        assertFalse(noKey.isReady)
        // waterfall: the first unit that has an ad
        val waterfall = rewardedAds(start("""{"mode": "waterfall", "waterfall": ["unit-1", "unit-2"]}""",
            """{"adNetwork": {"noFill": ["unit-1"]}}"""))
        idle()
        assertTrue(waterfall.show("shop"))
        idle()
        assertEquals("unit-2", closeResult().getString("adUnitId"))
    }

    @Test
    fun showReportsShownThenRewardedCloseWithRevenue() {
        // Every ad from this provider reports the name Net and earns 0.03.
        val rv = rewardedAds(start(SINGLE, """{"adNetwork": {"name": "Net", "revenue": 0.03}}"""))
        idle()
        assertTrue(rv.isReady)
        // Clears the caching messages so the check below sees only what show produces.
        UnityPlayer.messages.clear()
        // A blank location is reported as "default", as the Shown payload below expects.
        assertTrue(rv.show(" "))
        idle()
        assertEquals("""{"adNetwork":"Net","location":"default"}""", heard("OnRewardedAdsShown").single())
        val result = closeResult()
        assertTrue(result.getBoolean("shouldReward"))
        assertEquals(0.03, result.getDouble("revenue"), 0.0)
        assertFalse(rv.isViewVisible)
        assertEquals(
            listOf("OnRewardedAdsNotReady", "OnRewardedAdsClosed", "OnRewardedAdsNotReady", "OnRewardedAdsReady"),
            UnityPlayer.messages.map { it.substringBefore(' ') }.filter { it.endsWith("Ready") || it.endsWith("Closed") })
    }

    @Test
    fun popupMgrVetoesAndFailedShowClosesUnrewarded() {
        val m = start(SINGLE)
        val rv = rewardedAds(m)
        idle()
        val popupMgr = m.getService(PopupMgr::class.java)
        // While a native campaign popup is open, the rewarded ad reports not ready and show is
        // refused.
        popupMgr.onShow(TTPsourceType.TTP_NATIVE_CAMPAIGN)
        assertFalse(rv.isReady)
        assertFalse(rv.show("shop"))
        popupMgr.onClose(TTPsourceType.TTP_NATIVE_CAMPAIGN)
        // With the activity finishing, the provider reports a failed show even though an ad is
        // loaded, so show still returns true.
        activity.finish()
        assertTrue(rv.show("shop"))
        idle()
        assertEquals(1, heard("OnRewardedAdsShowFailed").size)
        assertFalse(closeResult().getBoolean("shouldReward"))
        // A failed show must not leave the popup manager blocking native campaigns.
        assertTrue(popupMgr.shouldShow(TTPsourceType.TTP_NATIVE_CAMPAIGN))
    }

    @Test
    fun interstitialBackfillsMissingRewardedAd() {
        // The rewarded unit has no fill and interBackfill is on, so the interstitial named Inter
        // plays and is reported as a rewarded close.
        val rv = rewardedAds(start(SINGLE,
            """{"popupMgr": {"interBackfill": true}, "adNetwork": {"noFill": ["unit-1"]}, "interstitials": {"name": "Inter"}}""",
            inter = true))
        idle()
        assertTrue(rv.show("shop"))
        idle()
        assertEquals("""{"adNetwork":"Inter","location":"default"}""", heard("OnRewardedAdsShown").single())
        val result = closeResult()
        assertTrue(result.getBoolean("shouldReward"))
        assertEquals("TTP_INTER_RV_BACKFILL", result.getString("mode"))
    }

    /** What show plays (the RV's ad unit or the interstitial's mode, null for nothing); isReady agrees. */
    private fun played(backfill: Boolean, maxValue: Boolean, rvFill: Boolean, rvRevenue: Double, interRevenue: Double): String? {
        UnityPlayer.messages.clear()
        // rvFill false puts unit-1 in the provider's noFill list, so no rewarded ad loads and no
        // rewarded revenue is reported.
        val more = JSONObject()
            .put("popupMgr", JSONObject().put("interBackfill", backfill).put("interBackfillMaxValue", maxValue))
            .put("adNetwork", JSONObject().put("revenue", rvRevenue).put("noFill", JSONArray(if (rvFill) "[]" else "[\"unit-1\"]")))
            .put("interstitials", JSONObject().put("revenue", interRevenue))
        val rv = rewardedAds(start(SINGLE, more.toString(), inter = true))
        idle()
        val ready = rv.isReady
        val shown = rv.show("shop")
        idle()
        // isReady must predict exactly what show does.
        assertEquals(ready, shown)
        // optString falls back to the ad unit when the close result has no mode, so the return
        // names either the interstitial's mode or the rewarded unit.
        return if (shown) closeResult().let { it.optString("mode", it.optString("adUnitId")) } else null
    }

    @Test
    fun backfillModesChooseByFlagsAndRevenues() {
        // normal: the RV only
        assertNull(played(false, false, false, 0.0, 0.05))
        // backfill: the RV first, whatever the revenues; the interstitial when the RV has none
        assertEquals("unit-1", played(true, false, true, 0.01, 0.05))
        assertEquals("TTP_INTER_RV_BACKFILL", played(true, false, false, 0.01, 0.05))
        // max value: the interstitial only when both revenues are known and it earns strictly more
        assertEquals("TTP_INTER_RV_BACKFILL_MAX_VALUE", played(false, true, true, 0.03, 0.05))
        // The revenues tie at 0.05, and only strictly higher interstitial revenue wins, so the
        // rewarded ad plays.
        assertEquals("unit-1", played(false, true, true, 0.05, 0.05))
        // Without fill the provider never calls onAdRevenueReceived, so the rewarded revenue stays
        // unknown and max value cannot pick.
        assertNull(played(false, true, false, 0.0, 0.05))
        // both: max value first, then the interstitial as backfill
        assertEquals("TTP_INTER_RV_BACKFILL_MAX_VALUE", played(true, true, true, 0.03, 0.05))
        // The rewarded ad has no fill, so backfill plays the interstitial even though its 0.02 is
        // below 0.04.
        assertEquals("TTP_INTER_RV_BACKFILL", played(true, true, false, 0.04, 0.02))
    }

    @Test
    fun backgroundRevenueCallbackGetsRevenueOffTheMainThread() {
        // Capacity one is enough, since only the first revenue report is checked.
        val paid = ArrayBlockingQueue<Pair<String, Thread>>(1)
        // The callback is set on the class, not on a service instance.
        TTPRewardedAdsServiceImpl.setBackgroundRevenueCallback(object : TTPRewardedAdsServiceImpl.BackgroundRevenueCallback {
            override fun onRevenuePaid(revenue: String) {
                paid.offer(revenue to Thread.currentThread())
            }
        })
        val rv = rewardedAds(start(SINGLE, """{"adNetwork": {"revenue": 0.02}}"""))
        idle()
        rv.show("shop")
        idle()
        // Waits up to five seconds because the callback arrives on another thread; !! fails the
        // test if nothing came.
        val (revenue, thread) = paid.poll(5, TimeUnit.SECONDS)!!
        assertEquals(0.02, JSONObject(revenue).getDouble("revenue"), 0.0)
        assertNotSame(Thread.currentThread(), thread)
    }

    companion object {
        /**
         * Default mode is single caching, so this key alone gives a cached unit-1.
         */
        private const val SINGLE = """{"rewardedAdsAdMobKey": "unit-1"}"""
        /**
         * Gives consent and a Firebase analytics agent, which the remote-config test needs
         * alongside analytics.
         */
        private val ANALYTICS = """{"privacySettings": {"consent": "PA"}, "additionalConfig": {},
            "analytics": {"agents": [{"class": "${FirebaseAgent::class.java.name}"}]}}"""
    }
}
