package com.caltavia.ttplugins.analyticsagents.firebase.interfaces

import com.caltavia.ttplugins.core.interfaces.Analytics
import org.json.JSONObject

/**
 * What FirebaseRemoteConfigManager reports. After a base fetch it calls remoteFetchFinished, then
 * configLoaded (error null on success); after a mid-session fetch, midSessionConfigReady (null on
 * failure).
 */
interface FirebaseRemoteConfigManagerListener {
    fun remoteFetchFinished(fetchTime: Double, didSucceed: Boolean)
    fun configLoaded(error: Analytics.RemoteConfigError?)
    fun midSessionConfigReady(json: JSONObject?)
}
