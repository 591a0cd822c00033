/*
 * Turns each ExternalAdListener callback into one Unity message through the constructor's
 * messenger. Ready, not-ready and show-failed send an empty body, a close sends the result
 * object's text, and revenue sends the Double's string form.
 */
package com.caltavia.ttplugins.rewardedads.unity

import com.caltavia.ttplugins.core.interfaces.internal.TTPUnityMessenger
import com.caltavia.ttplugins.rewardedads.ExternalAdListener
import org.json.JSONObject

/**
 * Sends each rewarded-ads event to Unity as a message; a close carries the result JSON.
 */
class UnityAdListener(private val messenger: TTPUnityMessenger) : ExternalAdListener {

    override fun adIsReady() {
        messenger.unitySendMessage("OnRewardedAdsReady", "")
    }

    override fun adIsNotReady() {
        messenger.unitySendMessage("OnRewardedAdsNotReady", "")
    }

    override fun adShown(adNetwork: String?, location: String) {
        // A null adNetwork is accepted: JSONObject.put with a null value removes the key, so the
        // message then carries only location.
        val message = JSONObject().put("adNetwork", adNetwork).put("location", location)
        messenger.unitySendMessage("OnRewardedAdsShown", message.toString())
    }

    override fun onShowFailed() {
        messenger.unitySendMessage("OnRewardedAdsShowFailed", "")
    }

    override fun onClosedWithResult(data: JSONObject) {
        messenger.unitySendMessage("OnRewardedAdsClosed", data.toString())
    }

    override fun onRevenueReceived(revenue: Double) {
        messenger.unitySendMessage("OnRewardedAdsRevenue", revenue.toString())
    }
}
