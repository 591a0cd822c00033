package com.caltavia.ttplugins.analyticsagents.firebase

/**
 * Why a remote config fetch runs: the first fetch at start, the refetch of a new session, or a
 * mid-session fetch of the keys set.
 */
enum class FetchEvent { LAUNCH, RELOAD, MIDSESSION }
