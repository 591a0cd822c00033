package com.caltavia.ttplugins.core.interfaces;

import org.json.JSONObject;

/**
 * The analytics service (owned by the analytics module; here only the member the native campaign
 * calls).
 */
public interface Analytics {
    void logEvent(long targets, String eventName, JSONObject params, boolean timed, boolean important);
}
