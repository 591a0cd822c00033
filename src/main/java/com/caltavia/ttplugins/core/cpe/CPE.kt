package com.caltavia.ttplugins.core.cpe

/**
 * CPE (cost per engagement) events are the game's events named with the "cpe_" prefix, such as
 * "cpe_level_10".
 */
fun isCPEEvent(eventName: String): Boolean = eventName.startsWith("cpe_")
