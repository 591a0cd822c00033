package com.caltavia.ttplugins.rewardedads

import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.common.TTPConfiguration
import com.caltavia.ttplugins.core.common.TTPUtils
import com.caltavia.ttplugins.core.enums.TTPRvMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the rewarded-video mode, key and waterfall from the "rewardedAds" configuration, for
 * example {"mode": "singleCaching", "rewardedAdsAdMobKey": "unit-1"}. The mode is "disabled",
 * "singleCaching" (the default), "waterfall" (the "waterfall" array of keys) or "preloadCaching"
 * ("numOfAds" ads, 1 by default); a mode lacking its key or waterfall is Disabled. parse then
 * lays the remote config's "rewardedAds" entry (an object, or a string holding one) over it.
 */
class RvConfigParser(sm: TTPServiceManager.ServiceMap) {
    private val localConfig: JSONObject =
        sm.getService(TTPConfiguration::class.java)?.getConfiguration(CONFIG_NAME) ?: JSONObject()

    var rvMode: TTPRvMode = TTPRvMode.Disabled
        private set
    var rvKey: String? = null
        private set
    var waterfall: JSONArray? = null
        private set

    init {
        read(localConfig)
    }

    fun parse(remoteConfig: JSONObject?) {
        val remote = when (val entry = remoteConfig?.opt(CONFIG_NAME)) {
            is JSONObject -> entry
            is String -> try { JSONObject(entry) } catch (e: JSONException) { null }
            else -> null
        }
        read(if (remote == null) localConfig else TTPUtils.mergeJsons(localConfig, remote, true))
    }

    private fun read(config: JSONObject) {
        val key = config.optString(KEY).ifEmpty { null }
        val array = config.optJSONArray(WATERFALL)
        rvKey = key
        waterfall = array
        rvMode = when (config.optString(MODE, "singleCaching")) {
            "singleCaching" -> if (key != null) TTPRvMode.SingleCaching(key) else TTPRvMode.Disabled
            "preloadCaching" ->
                if (key != null) TTPRvMode.PreloadCaching(key, config.optInt(NUM_OF_ADS, 1)) else TTPRvMode.Disabled
            "waterfall" ->
                if (array != null && array.length() > 0) TTPRvMode.Waterfall(array) else TTPRvMode.Disabled
            else -> TTPRvMode.Disabled
        }
    }

    companion object {
        private const val CONFIG_NAME = "rewardedAds"
        private const val MODE = "mode"
        private const val KEY = "rewardedAdsAdMobKey"
        private const val WATERFALL = "waterfall"
        private const val NUM_OF_ADS = "numOfAds"
    }
}
