package com.caltavia.ttplugins.core.interfaces;

import org.json.JSONObject;

/**
 * The analytics service (analytics.TTPAnalytics): sends events to its agents and passes remote
 * value requests to the agent that provides remote values.
 */
public interface Analytics {

    /**
     * targets names the analytics targets meant (a bit mask; the agents here take every target).
     * includeNonStandardParams is handed to each agent's agentModifyParams, and ttpInternal is
     * true for events that the plugins log themselves.
     */
    void logEvent(long targets, String eventName, JSONObject params, boolean includeNonStandardParams, boolean ttpInternal);

    /**
     * Attaches the listener to the remote value provider; false when no agent provides remote
     * values.
     */
    boolean addRemoteValueReadyListener(RemoteValueReadyListener listener);

    interface RemoteValueReadyListener {
        void onRemoteValueProviderReady(boolean ready);
        void onGotRemoteData(JSONObject config, RemoteConfigError error);
        void midSessionConfigReady(JSONObject config);
    }

    interface RemoteValueRequestListener {
        void oValueFetchComplete(String value);
    }

    interface RemoteDictionaryRequestListener {
        void onDictionaryFetchComplete(JSONObject values);
    }

    /**
     * Why a remote config fetch failed.
     */
    final class RemoteConfigError {
        public final String message;

        public RemoteConfigError(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return message;
        }
    }
}
