package com.caltavia.ttplugins.rewardedads

import org.json.JSONObject

/**
 * What the rewarded-ads service reports outward (to Unity through UnityAdListener).
 */
interface ExternalAdListener {
    fun adIsReady()
    fun adIsNotReady()
    fun adShown(adNetwork: String?, location: String)
    fun onShowFailed()
    fun onClosedWithResult(data: JSONObject)
    fun onRevenueReceived(revenue: Double)
}
