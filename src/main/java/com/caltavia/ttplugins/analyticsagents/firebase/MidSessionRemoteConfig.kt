package com.caltavia.ttplugins.analyticsagents.firebase

import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.common.TTPAppInfo
import com.caltavia.ttplugins.core.common.TTPLocalStorage
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue

/**
 * The values of a mid-session fetch: only the keys set, or every parameter when mid-session
 * fetching is forced and no keys are set. Its values stand over the base config.
 */
class MidSessionRemoteConfig(
    val appInfo: TTPAppInfo,
    val localStorage: TTPLocalStorage,
    val serviceMap: TTPServiceManager.ServiceMap,
) : FirebaseRemoteConfigManager.Config() {
    var forceMidSessionFetch = false
    private var keys: Set<String> = emptySet()

    fun setKeys(keys: Collection<String>?) {
        this.keys = keys?.toSet() ?: emptySet()
    }

    override fun update(all: Map<String, FirebaseRemoteConfigValue>) {
        params = if (forceMidSessionFetch && keys.isEmpty()) HashMap(all) else all.filterKeys { it in keys }
    }
}
