package com.caltavia.ttplugins.analyticsagents.firebase

import com.caltavia.ttplugins.analytics.TTPAnalytics
import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.common.TTPAppInfo
import com.caltavia.ttplugins.core.common.TTPLocalStorage

/**
 * Keeps the Remote Config custom signals set in this session (currentSignals, key to value) and
 * what the agent needs to send them.
 */
class FirebaseSignalsManager(services: TTPServiceManager.ServiceMap) {
    val tag = "FirebaseSignalsManager"
    val appInfo: TTPAppInfo? = services.getService(TTPAppInfo::class.java)
    val localStorage: TTPLocalStorage? = services.getService(TTPLocalStorage::class.java)
    val currentSignals: MutableMap<String, String> = HashMap()
    var analyticsService: TTPAnalytics? = null
}
