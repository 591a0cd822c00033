package com.caltavia.ttplugins.analyticsagents.firebase

import com.caltavia.ttplugins.analytics.TTPAnalytics

/**
 * The rules FirebaseAgent.agentLogEvent applies to events. Geo compliance is set from the geo code
 * (onReceivedGeo); the lists of restricted events name plug-in events (TTPEvents.allEvents).
 */
object TTPFirebaseEventsFiltering {
    /**
     * Events that pass whatever the geo or debug rules say ("AnalyticsFilterOverride").
     */
    var wwEventsOverride: List<String>? = null
    var filterNonClikEventsByGeo = true
    var analytics: TTPAnalytics? = null
    var mGeoCodeComplies = false
    var mExtendedGeoCodeComplies = false

    val geoCodes = setOf("US")
    /**
     * The geo codes and the EEA, the United Kingdom and Switzerland, where TCF consent applies.
     */
    val extendedGeoCodes = geoCodes + setOf(
        "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
        "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO",
        "GB", "CH",
    )

    val geoRestrictedEvents = setOf("uiInteraction")
    val extendedGeoRestrictedEvents = setOf<String>()
    val debugOnlyEvents = setOf("firebaseRemoteConfigTiming")
}
