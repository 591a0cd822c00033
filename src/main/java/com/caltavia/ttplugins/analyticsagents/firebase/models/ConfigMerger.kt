package com.caltavia.ttplugins.analyticsagents.firebase.models

import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import org.json.JSONObject

object ConfigMerger {
    /**
     * A new object: the base config with the mid-session values over it.
     */
    @JvmStatic
    fun merge(config: JSONObject, midConfig: JSONObject?): JSONObject {
        val merged = JSONObject(config.toString())
        if (midConfig != null) {
            for (key in midConfig.keys()) merged.put(key, midConfig.get(key))
        }
        return merged
    }

    /**
     * The raw string value of each parameter.
     */
    @JvmStatic
    fun toJson(params: Map<String, FirebaseRemoteConfigValue>): JSONObject {
        val json = JSONObject()
        for ((key, value) in params) json.put(key, value.asString())
        return json
    }
}
