/*
 * Wraps a rewarded-ad provider as a service that reads the rewarded-video mode from a config
 * parser, pushes it to the provider, starts caching once mediation is up, and relays load, show,
 * close and revenue events to a Unity-facing listener. Provider callbacks come back in through the
 * listener interfaces: every load or load failure re-evaluates readiness, and every close path
 * builds a result JSON (a shouldReward flag plus impression-level revenue fields) that goes out
 * through onClosedWithResult, which also resumes popups. The rewarded, showing and ilrdData fields
 * carry state between a show's start, its reward callback and its close. Once an Interstitials
 * service is attached, show and readiness go through an InterRvBackfillManager that may show an
 * interstitial instead, chosen from popup-manager flags and the last recorded revenues. A static
 * callback receives revenue JSON strings, kept off the main thread by a shared pool.
 */
package com.caltavia.ttplugins.rewardedads

import android.util.Log

import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.clikinfo.ClikOffer
import com.caltavia.ttplugins.core.common.TTPAppInfo
import com.caltavia.ttplugins.core.common.TTPBreadCrumbs
import com.caltavia.ttplugins.core.common.TTPUtils
import com.caltavia.ttplugins.core.enums.TTPRvMode
import com.caltavia.ttplugins.core.enums.TTPsourceType
import com.caltavia.ttplugins.core.interfaces.Interstitials
import com.caltavia.ttplugins.core.interfaces.PopupMgr
import com.caltavia.ttplugins.core.interfaces.PopupNotifier
import com.caltavia.ttplugins.core.interfaces.RemoteConfig
import com.caltavia.ttplugins.core.interfaces.RewardedAds
import com.caltavia.ttplugins.core.interfaces.TTPIHealthEventsManager
import com.caltavia.ttplugins.core.interfaces.TTPInterstitialRvMode
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPAdProvider
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPAdType
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPEarnedRewardListener
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPInterBackfillAdListener
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPMediationListener
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPRewardedAdsProvider
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPRewardedVideoEventsListener
import com.caltavia.ttplugins.core.interfaces.internal.TTPService
import com.caltavia.ttplugins.core.interfaces.internal.TTPUnityMessenger
import com.caltavia.ttplugins.rewardedads.unity.UnityAdListener

import java.util.concurrent.ScheduledThreadPoolExecutor

import kotlin.jvm.JvmStatic

import org.json.JSONException
import org.json.JSONObject

class TTPRewardedAdsServiceImpl : RewardedAds, TTPService, RemoteConfig.Listener,
    ExternalAdListener, TTPMediationListener, TTPRewardedVideoEventsListener,
    TTPEarnedRewardListener, TTPInterBackfillAdListener {

    private val adProvider: TTPAdProvider
    private val rewardedAdsProvider: TTPRewardedAdsProvider
    private val healthManager: TTPIHealthEventsManager?
    private val clikInfoOfferService: ClikOffer?
    private val rvParser: RvConfigParser
    /**
     * Set true only by onUserEarnedReward; cleared when an ad opens and after every close or show
     * failure, so a reward never carries over into the next session. dismissAds reads it to fill
     * shouldReward.
     */
    private var rewarded = false
    /**
     * True from onAdShown until dismissAds runs; it is the value of isViewVisible.
     */
    private var showing = false

    /**
     * Latest impression-level revenue JSON from onILRD; its keys are merged into the next close
     * result, and it is then cleared.
     */
    private var ilrdData: JSONObject?

    private val externalListener: ExternalAdListener
    private val popupNotifier: PopupNotifier?
    private var popupMgr: PopupMgr? = null
    /**
     * Stays null until setInterstitialService gets a non-null service; while null, show and
     * readiness use only the rewarded provider.
     */
    private var interRVBackfillManager: InterRvBackfillManager? = null
    private val appInfo: TTPAppInfo?

    private val isEnabled: Boolean
        get() = rvParser.rvMode !is TTPRvMode.Disabled

    /**
     * Both provider listeners are registered before any caching can start, so no load callback is
     * lost. When an enabled RemoteConfig service exists, setting the configuration and caching
     * wait for onRemoteConfigReady. Otherwise the parser's current mode is applied at once, but
     * only when that mode is not Disabled.
     */
    constructor(sm: TTPServiceManager.ServiceMap, config: JSONObject) {
        adProvider = sm.getService<TTPAdProvider>(TTPAdProvider::class.java)
        rewardedAdsProvider = adProvider.getRewardedAdsProvider()

        healthManager = sm.getService<TTPIHealthEventsManager>(TTPIHealthEventsManager::class.java)
        clikInfoOfferService = sm.getService<ClikOffer>(ClikOffer::class.java)

        rvParser = RvConfigParser(sm)

        Log.d(TAG, "Rewarded Ads start.")

        ilrdData = null
        popupNotifier = sm.getService<PopupNotifier>(PopupNotifier::class.java)

        rewardedAdsProvider.setListener(this)
        rewardedAdsProvider.setRewardListener(this)

        val rvConfig = rvParser.rvMode
        healthManager?.setRvKey(rvParser.rvKey)
        healthManager?.setRVWaterfall(rvParser.waterfall)

        appInfo = sm.getService<TTPAppInfo>(TTPAppInfo::class.java)
        popupMgr = sm.getService<PopupMgr>(PopupMgr::class.java)

        // The Unity messenger is required: the !! throws if the service map has none, and
        // construction fails.
        val messenger = sm.getService<TTPUnityMessenger>(TTPUnityMessenger::class.java)!!
        externalListener = UnityAdListener(messenger)

        // A RemoteConfig service that exists but reports itself disabled is treated like a missing
        // one, so the local configuration path below runs.
        val configService = sm.getService<RemoteConfig>(RemoteConfig::class.java)
        var srv: RemoteConfig? = null
        if (configService != null) {
            if (configService.isEnabled) {
                srv = configService
            }
        }
        if (srv != null) {
            srv.addListener(this)
        } else {
            if (isEnabled) {
                rewardedAdsProvider.setConfiguration(rvConfig)
                startCaching()
            }
        }
    }

    /**
     * Clearing the interstitial revenue stops the max-value modes in show from choosing the
     * interstitial, because they need both revenues to be non-null; readiness is then broadcast
     * again.
     */
    override fun disableInters() {
        interRVBackfillManager?.let {
            it.interRevenue = null
        }
        internalAdIsReady()
    }

    override fun onAdClosed(adNetwork: String, location: String) {
        Log.d(
            TAG,
            "onRewardedVideoAdClosed:adNetwork=$adNetwork mRewarded=$rewarded"
        )
        dismissAds()
    }

    override fun onAdFailedToLoad() {
        internalAdIsReady()
    }

    /**
     * This overload reports a close built only from the stored revenue data (or an empty object),
     * with no shouldReward key, and does not reset showing or re-check readiness.
     */
    override fun onAdFailedToShow(adError: String?) {
        onClosedWithResult(ilrdData ?: JSONObject())
        ilrdData = null
        rewarded = false
    }

    override fun onAdLoaded() {
        internalAdIsReady()
    }

    /**
     * The recorded RV revenue is one side of the revenue comparison that the max-value modes make
     * in show.
     */
    override fun onAdRevenueReceived(revenue: Double) {
        Log.d(TAG, "onAdRevenueReceived: $revenue")
        interRVBackfillManager?.let {
            it.rvRevenue = revenue
        }
        externalListener.onRevenueReceived(revenue)
    }

    /**
     * The shown ad is spent, so not-ready is broadcast, and the stale RV revenue is cleared. Until
     * the next onAdRevenueReceived, the max-value modes therefore cannot prefer the interstitial.
     */
    override fun onAdShown(adNetwork: String, location: String) {
        showing = true
        interRVBackfillManager?.let {
            it.rvRevenue = null
        }
        rewarded = false
        Log.d(TAG, "onRewardedVideoAdOpened:")
        TTPBreadCrumbs.writeBreadCrumb("$TAG:onRewardedVideoAdOpened:adNetwork=$adNetwork")
        adShown(adNetwork, location)
        externalListener.adShown(adNetwork, location)
        adIsNotReady()
        if (popupMgr != null) {
            popupMgr!!.onDidShow(TTPsourceType.TTP_RV)
        }

        clikInfoOfferService?.trackAdWatched(TTPAdType.REWARDED_ADS)
    }

    override fun onInterRevenueReceived(revenue: Double?) {
        interRVBackfillManager?.let {
            it.interRevenue = revenue
        }
    }

    /**
     * Re-parses on every config delivery and pushes the mode to the provider even when it is
     * Disabled; caching starts only for an enabled mode. The health manager gets the new key and
     * waterfall first.
     */
    override fun onRemoteConfigReady(config: JSONObject?) {
        Log.d(TAG, "onRemoteConfigReady: $config")
        rvParser.parse(config)
        val rvKey = rvParser.rvKey
        healthManager?.setRvKey(rvKey)
        healthManager?.setRVWaterfall(rvParser.waterfall)
        val rvConfig = rvParser.rvMode

        // The when covers every TTPRvMode subtype, so a new subtype would stop this from compiling
        // until it is added here.
        Log.d(TAG, "onRemoteConfigReady configuration = ${when (rvConfig) {
            is TTPRvMode.Disabled -> "disabled"
            is TTPRvMode.SingleCaching -> "singleCaching with key: ${rvConfig.key}"
            is TTPRvMode.Waterfall -> "waterfall with: ${rvConfig.waterfallArray}"
            is TTPRvMode.PreloadCaching -> "preloadCaching with key: ${rvConfig.key} and numOfAds: ${rvConfig.numOfAds}"
        }}")

        rewardedAdsProvider.setConfiguration(rvConfig)
        if (isEnabled) {
            startCaching()
        }
        Log.d(TAG, "onRemoteConfigReady: key=$rvKey")
    }

    override fun resetInterRevenue() {
        interRVBackfillManager?.let {
            it.interRevenue = null
        }
    }

    // Picks the rewarded ad or an interstitial backfill, depending on the backfill mode and the last revenues
    override fun show(location: String?): Boolean {
        if (!isEnabled) {
            Log.d(TAG, "show skipped: rv is disabled in configuration")
            return false
        }
        // Without a backfill manager, the show goes straight to internalShow, which applies the
        // popup-manager and readiness checks.
        if (interRVBackfillManager != null) {
            val mode = getInterRvMode()
            Log.d("TTPInterRVBackfill", "show called for mode: $mode and location: $location")
            // These two checks look only at raw load state. The popup-manager veto is applied
            // later inside internalShow, through isReady.
            val isRvReady = interRVBackfillManager!!.rewardedAdsService.adIsLoaded()
            val isInterReady = interRVBackfillManager!!.interstitials.isReadyAsRVBackfill()
            Log.d(
                "TTPInterRVBackfill",
                "show called; isRVReady: $isRvReady; isInterReady: $isInterReady"
            )
            when (mode) {
                // In normal mode a ready RV leaves the when and reaches the internalShow call
                // after it; the interstitial is never used here.
                TTPInterstitialRvMode.TTP_INTER_NORMAL -> {
                    if (!isRvReady) {
                        Log.e("TTPInterRVBackfill", "show: RV is not ready")
                        return false
                    }
                }
                // RV first, interstitial as fallback; for example, RV not loaded and interstitial
                // loaded gives an interstitial tagged RV_BACKFILL.
                TTPInterstitialRvMode.TTP_INTER_RV_BACKFILL -> {
                    if (isRvReady) {
                        Log.d("TTPInterRVBackfill", "show: RV is ready")
                        return interRVBackfillManager!!.rewardedAdsService.internalShow(location)
                    }
                    if (isInterReady) {
                        Log.d("TTPInterRVBackfill", "show: inter is ready")
                        return interRVBackfillManager!!.interstitials.showAsRVBackfill(
                            location,
                            TTPInterstitialRvMode.TTP_INTER_RV_BACKFILL
                        )
                    }
                    Log.e("TTPInterRVBackfill", "show: inter and RV not ready")
                    return false
                }
                // The interstitial is chosen only when both revenues are known and the
                // interstitial one is strictly greater. For example, inter 0.05 and RV 0.03 gives
                // the interstitial if ready, otherwise the RV. Equal revenues or a null on either
                // side fall through to an RV-only attempt.
                TTPInterstitialRvMode.TTP_INTER_RV_BACKFILL_MAX_VALUE -> {
                    val interValue = interRVBackfillManager!!.interRevenue
                    val rvValue = interRVBackfillManager!!.rvRevenue
                    if (interValue != null && rvValue != null
                    ) {
                        Log.d(
                            "TTPInterRVBackfill",
                            "show: inter revenue: $interValue; rv revenue: $rvValue"
                        )
                        if (interValue > rvValue) {
                            Log.d("TTPInterRVBackfill", "show: inter revenue > rv revenue")
                            if (isInterReady) {
                                Log.d("TTPInterRVBackfill", "show: showing inter")
                                return interRVBackfillManager!!.interstitials.showAsRVBackfill(
                                    location,
                                    TTPInterstitialRvMode.TTP_INTER_RV_BACKFILL_MAX_VALUE
                                )
                            }
                            if (isRvReady) {
                                Log.d("TTPInterRVBackfill", "show: inter not ready, showing rv")
                                return interRVBackfillManager!!.rewardedAdsService.internalShow(location)
                            }
                            return false
                        }
                    }
                    Log.d("TTPInterRVBackfill", "show: rv revenue > inter revenue")
                    if (isRvReady) {
                        return interRVBackfillManager!!.rewardedAdsService.internalShow(location)
                    }
                    return false
                }
                // Same comparison as max-value mode, but when the comparison does not favor the
                // interstitial, it still acts as a backfill. For example, RV 0.04 and inter 0.02
                // gives the RV if loaded, else an interstitial tagged RV_BACKFILL.
                TTPInterstitialRvMode.TTP_INTER_RV_BACKFILL_AND_MAX_VALUE -> {
                    val interValue = interRVBackfillManager!!.interRevenue
                    val rvValue = interRVBackfillManager!!.rvRevenue
                    if (interValue != null && rvValue != null
                    ) {
                        if (interValue > rvValue) {
                            if (isInterReady) {
                                return interRVBackfillManager!!.interstitials.showAsRVBackfill(
                                    location,
                                    TTPInterstitialRvMode.TTP_INTER_RV_BACKFILL_MAX_VALUE
                                )
                            }
                            if (isRvReady) {
                                return interRVBackfillManager!!.rewardedAdsService.internalShow(location)
                            }
                            return false
                        }
                    }
                    if (isRvReady) {
                        return interRVBackfillManager!!.rewardedAdsService.internalShow(location)
                    }
                    if (isInterReady) {
                        return interRVBackfillManager!!.interstitials.showAsRVBackfill(
                            location,
                            TTPInterstitialRvMode.TTP_INTER_RV_BACKFILL
                        )
                    }
                    return false
                }
            }
            // Reached only from normal mode once the RV is known to be loaded.
            return interRVBackfillManager!!.rewardedAdsService.internalShow(location)
        }
        return internalShow(location)
    }

    /**
     * This close overload always sets shouldReward to true before copying the data keys, so a
     * shouldReward key inside data would overwrite it. A JSONException is only printed, and the
     * partly built object is still sent.
     */
    override fun onAdClosed(data: JSONObject?) {
        val rewardedData = JSONObject()
        try {
            rewardedData.put("shouldReward", true)
            data?.let {
                for (key in it.keys()) {
                    rewardedData.put(key, data.get(key))
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        onClosedWithResult(rewardedData)
    }

    override fun onAdFailedToLoad(errorCode: String, adNetwork: String) {
        Log.d(TAG, "onRewardedVideoAdFailedToLoad code: $errorCode")
        TTPBreadCrumbs.writeBreadCrumb("cachingError: RV")
        internalAdIsReady()
    }

    /**
     * The failure is reported to the popup manager and listener first; dismissAds then sends a
     * close result carrying the current rewarded flag and re-checks readiness.
     */
    override fun onAdFailedToShow(adNetwork: String, error: String, location: String) {
        Log.d(
            TAG,
            "onRewardedAdFailedToShow:adNetwork=" + adNetwork + "  code=" + error + " location=" + location
        )
        TTPBreadCrumbs.writeBreadCrumb("$TAG:onRewardedAdFailedToShow:adNetwork=$adNetwork error=$error")
        onShowFailed()
        dismissAds()
    }

    override fun onAdLoaded(adNetwork: String) {
        Log.d(TAG, ": onRewardedVideoAdLoaded:adNetwork=$adNetwork")
        TTPBreadCrumbs.writeBreadCrumb("adCached: RV")
        internalAdIsReady()
    }

    /**
     * Returns true as soon as the request is handed to the provider; a show that later fails
     * arrives through the onAdFailedToShow callbacks instead.
     */
    private fun actualShow(location: String): Boolean {
        rewardedAdsProvider.show(location)
        return true
    }

    fun adIsLoaded(): Boolean {
        return rewardedAdsProvider.loaded()
    }

    override fun adIsNotReady() {
        externalListener.adIsNotReady()
    }

    override fun adIsReady() {
        externalListener.adIsReady()
    }

    /**
     * The PAUSE request here is paired with the RESUME sent from onClosedWithResult on every close
     * path.
     */
    override fun adShown(adNetwork: String?, location: String) {
        popupMgr?.onShow(TTPsourceType.TTP_RV, location, adNetwork)
        popupNotifier?.requestPopupAction(PopupNotifier.Action.PAUSE, TAG)
    }

    override fun disableAd() {
        adIsNotReady()
    }

    override val serviceVersion: String
        get() {
            return TTPUtils.parseServiceVersion("0.0.0.0.459")
        }

    /**
     * A null or blank location becomes "default" (for example "  " gives "default"). isReady is
     * checked before the popup manager is told a show was requested, so a refused show never
     * notifies it.
     */
    fun internalShow(location: String?): Boolean {
        var location = location
        Log.d(TAG, "show: $location")
        location = if ((location == null) || location.isBlank()) "default" else location
        if (!isReady) {
            return false
        } else {
            if (popupMgr != null) {
                popupMgr!!.onRequestShow(TTPsourceType.TTP_RV)
            }
            return actualShow(location)
        }
    }

    /**
     * Checks in order: a disabled mode, then the popup manager's veto (with no manager there is no
     * veto), then the backfill manager's readiness for the current mode, and only without a
     * manager the provider's loaded state.
     */
    override val isReady: Boolean
        get() {
            if (!isEnabled) {
                Log.d(TAG, "isReady returning false: rv is disabled in configuration")
                return false
            }
            if (popupMgrReady()) {
                interRVBackfillManager?.let {
                    val interRvMode = getInterRvMode()
                    return it.isReady(interRvMode)
                }
                return adIsLoaded()
            } else {
                return false
            }
        }

    override val isViewVisible: Boolean
        get() {
            return showing
        }

    /**
     * The result starts from the rewarded flag, and the revenue keys are then merged in, so a
     * revenue key named shouldReward would override it. The state is cleared only after the result
     * is sent, and the closing readiness check announces whether another ad is already cached.
     */
    private fun dismissAds() {
        showing = false
        val rewardedData = JSONObject()
        try {
            rewardedData.put("shouldReward", this.rewarded)
            ilrdData?.let {
                data ->
                for (key in data.keys()) {
                    rewardedData.put(key, data.get(key))
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        onClosedWithResult(rewardedData)
        ilrdData = null
        rewarded = false
        internalAdIsReady()
    }

    override fun onAdClicked(adNetwork: String) {
        Log.d(TAG, "onAdClicked=$adNetwork")
    }

    /**
     * This show path always reports the "default" location, and neither pauses popups nor sets
     * showing.
     */
    override fun onAdShownBFAD(adNetwork: String?) {
        externalListener.adShown(adNetwork, "default")
        clikInfoOfferService?.trackAdWatched(TTPAdType.REWARDED_ADS)
    }

    /**
     * The close notice goes to the popup manager and popup notifier before the external listener,
     * so popups are resumed by the time the listener sees the result.
     */
    override fun onClosedWithResult(data: JSONObject) {
        if (popupMgr != null) {
            popupMgr!!.onClose(TTPsourceType.TTP_RV)
        }
        popupNotifier?.requestPopupAction(PopupNotifier.Action.RESUME, TAG)
        externalListener.onClosedWithResult(data)
    }

    /**
     * The revenue data is stored for the next close result even when no background callback is
     * set. A call on the main thread is handed to the pool; a call on any other thread notifies
     * synchronously. Null data is sent as an empty string.
     */
    override fun onILRD(jsonObject: JSONObject?) {
        Log.d(TAG, "onPaidEvent: $jsonObject")
        ilrdData = jsonObject
        if (backgroundRevenueCallback == null) {
            Log.d(TAG, "onPaidEvent: backgroundRevenueCallback is null")
            return
        }
        val runnable = Runnable {
            Log.d(TAG, "onPaidEvent:runnable run")
            val revenue = jsonObject?.toString() ?: ""
            notifyRevenuePaid(revenue)
        }
        if (TTPUtils.isMainThread()) {
            sThreadPoolExecutor.execute(runnable)
        } else {
            runnable.run()
        }
    }

    /**
     * Reached when startCaching found mediation not yet initiated and registered this object with
     * the ad provider.
     */
    override fun onMediationInit() {
        Log.d(TAG, "startCaching::admobInitialized:")
        rewardedAdsProvider.startCaching()
    }

    /**
     * Intentionally empty; RV revenue is handled by onAdRevenueReceived.
     */
    override fun onRevenueReceived(revenue: Double) {}

    override fun onShowFailed() {
        if (popupMgr != null) {
            popupMgr!!.onShowFailed(TTPsourceType.TTP_RV)
        }
        externalListener.onShowFailed()
    }

    /**
     * Only the flag is recorded here; the reward reaches the listener when the ad closes, through
     * dismissAds.
     */
    override fun onUserEarnedReward(amount: Int, rewardItem: String, adNetwork: String) {
        Log.d(TAG, "onRewarded: rewardItem=$rewardItem amount=$amount")
        rewarded = true
    }

    /**
     * Maps two popup-manager flags to a mode: neither gives NORMAL, only backfill gives
     * RV_BACKFILL, only max-value gives RV_BACKFILL_MAX_VALUE, and both give
     * RV_BACKFILL_AND_MAX_VALUE. Without a popup manager both flags are false, so the mode is
     * NORMAL.
     */
    private fun getInterRvMode(): TTPInterstitialRvMode {
        val isInterEnabled = popupMgr?.interBackfillEnabled() ?: false
        val isInterMaxEnabled = popupMgr?.interBackfillMaxValueEnabled() ?: false
        if (!isInterEnabled && !isInterMaxEnabled) {
            return TTPInterstitialRvMode.TTP_INTER_NORMAL
        } else if (isInterEnabled && !isInterMaxEnabled) {
            return TTPInterstitialRvMode.TTP_INTER_RV_BACKFILL
        } else if (!isInterEnabled && isInterMaxEnabled) {
            return TTPInterstitialRvMode.TTP_INTER_RV_BACKFILL_MAX_VALUE
        } else {
            return TTPInterstitialRvMode.TTP_INTER_RV_BACKFILL_AND_MAX_VALUE
        }
    }

    /**
     * Unlike isReady, this skips the popup-manager veto, so it broadcasts ready whenever an ad (or
     * a backfill for the current mode) is loaded.
     */
    private fun internalAdIsReady() {
        if (!isEnabled) {
            Log.d(TAG, "internalAdIsReady: rv is disabled, do nothing")
            return
        }
        val interRVBackfillManagerRef = interRVBackfillManager
        val adIsLoaded =
            if (interRVBackfillManagerRef != null) interRVBackfillManagerRef.isReady(
                getInterRvMode()
            ) else this@TTPRewardedAdsServiceImpl.adIsLoaded()

        if (adIsLoaded) adIsReady() else adIsNotReady()
    }

    /**
     * The static callback is read under a lock on the class object, and the callback itself is
     * invoked outside that lock.
     */
    private fun notifyRevenuePaid(revenue: String) {
        val callback =
            synchronized(TTPRewardedAdsServiceImpl::class.java) { backgroundRevenueCallback }
        if (callback != null) {
            callback.onRevenuePaid(revenue)
        } else {
            Log.d(TAG, "onPaidEvent: backgroundRevenueCallback is null")
        }
    }

    /**
     * No popup manager means nothing can block the show, so the result is true.
     */
    private fun popupMgrReady(): Boolean {
        val canShow = if (popupMgr != null) popupMgr!!.shouldShow(TTPsourceType.TTP_RV) else true
        Log.d(TAG, "popupMgrReady:: popupMgr can show RV: $canShow")
        return canShow
    }

    /**
     * A null argument leaves any existing backfill manager in place; a non-null one replaces it.
     */
    override fun setInterstitialService(interstitialService: Interstitials?) {
        interstitialService?.let { interstitials ->
            interRVBackfillManager = InterRvBackfillManager(this, interstitials)
        }
    }

    /**
     * Caches at once when mediation is already initiated; otherwise registers for onMediationInit,
     * which starts caching later.
     */
    private fun startCaching() {
        Log.d(TAG, "startCaching")
        if (adProvider.isMediationInitiated()) {
            Log.d(TAG, "startCaching::admobInitialized:")
            TTPBreadCrumbs.writeBreadCrumb("cachingAd: RV")
            rewardedAdsProvider.startCaching()
        } else {
            adProvider.register(this)
        }
    }

    /**
     * Receives revenue data as a JSON string, on a pool thread when the event arrived on the main
     * thread.
     */
    interface BackgroundRevenueCallback {
        fun onRevenuePaid(revenue: String)
    }

    companion object {
        private const val TAG: String = "TTPRewardedAdsServiceImpl"
        /**
         * Static, so every instance of the service shares one callback; it stays null until
         * setBackgroundRevenueCallback is called.
         */
        private var backgroundRevenueCallback: BackgroundRevenueCallback? = null
        /**
         * Shared pool with three core threads, used only to move revenue notifications off the
         * main thread.
         */
        private val sThreadPoolExecutor: ScheduledThreadPoolExecutor =
            ScheduledThreadPoolExecutor(3)

        /**
         * Replaces any earlier callback; the most recent registration wins.
         */
        @JvmStatic
        @Synchronized
        fun setBackgroundRevenueCallback(callback: BackgroundRevenueCallback) {
            Log.d(TAG, "setBackgroundRevenueCallback:: ")
            backgroundRevenueCallback = callback
        }

        private const val REWARDED_CONFIG_NAME: String = "rewardedAds"
        private const val ADMOB_RV_KEY: String = "rewardedAdsAdMobKey"
    }
}
