package com.caltavia.ttplugins.rewardedads

import com.caltavia.ttplugins.core.interfaces.Interstitials
import com.caltavia.ttplugins.core.interfaces.TTPInterstitialRvMode

/**
 * Holds the interstitial backfill and the last recorded revenues of both ad kinds, and tells
 * whether a show in a given mode has an ad to show (the same choices as the service's show).
 */
class InterRvBackfillManager(
    val rewardedAdsService: TTPRewardedAdsServiceImpl,
    val interstitials: Interstitials
) {
    var interRevenue: Double? = null
    var rvRevenue: Double? = null

    fun isReady(mode: TTPInterstitialRvMode): Boolean {
        val isRvReady = rewardedAdsService.adIsLoaded()
        val inter = interRevenue
        val rv = rvRevenue
        return when (mode) {
            TTPInterstitialRvMode.TTP_INTER_NORMAL -> isRvReady
            TTPInterstitialRvMode.TTP_INTER_RV_BACKFILL,
            TTPInterstitialRvMode.TTP_INTER_RV_BACKFILL_AND_MAX_VALUE ->
                isRvReady || interstitials.isReadyAsRVBackfill()
            TTPInterstitialRvMode.TTP_INTER_RV_BACKFILL_MAX_VALUE ->
                isRvReady || (inter != null && rv != null && inter > rv && interstitials.isReadyAsRVBackfill())
        }
    }
}
