package com.caltavia.ttplugins.core.interfaces

/**
 * The rewarded-ads service as Unity and other services see it.
 */
interface RewardedAds {
    val isReady: Boolean
    val isViewVisible: Boolean
    fun show(location: String?): Boolean
    fun setInterstitialService(interstitialService: Interstitials?)
}
