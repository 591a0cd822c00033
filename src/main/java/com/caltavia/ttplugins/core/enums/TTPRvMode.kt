package com.caltavia.ttplugins.core.enums

import org.json.JSONArray

/**
 * How the rewarded-ads provider caches: not at all, one ad for one key, through an ordered
 * waterfall of keys, or several ads preloaded for one key.
 */
sealed class TTPRvMode {
    object Disabled : TTPRvMode()
    data class SingleCaching(val key: String) : TTPRvMode()
    data class Waterfall(val waterfallArray: JSONArray) : TTPRvMode()
    data class PreloadCaching(val key: String, val numOfAds: Int) : TTPRvMode()
}
