package com.caltavia.ttplugins.core.interfaces;

import org.json.JSONObject;

/**
 * Hands the remote configuration to the services once it is known.
 */
public interface RemoteConfig {

    interface Listener {
        void onRemoteConfigReady(JSONObject config);
    }

    boolean isEnabled();

    void addListener(Listener listener);
}
