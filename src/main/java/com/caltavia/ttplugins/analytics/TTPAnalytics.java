/*
 * Fans every Analytics call out to a list of agents built by reflection from configuration, and
 * routes remote config calls to a single provider agent. Construction order matters: a TTID is
 * made once and kept in local storage, then each agent is created, checked with agentConfigure,
 * added and only then given setAnalytics. Events an agent refuses are parked in the shared
 * EventStorage with that agent's own params. They are replayed when PrivacySettings reports a
 * consent update. With no provider agent, remote value calls answer at once with null.
 */
package com.caltavia.ttplugins.analytics;

import android.util.Log;

import com.caltavia.ttplugins.core.TTPServiceManager;
import com.caltavia.ttplugins.core.common.TTPConfiguration;
import com.caltavia.ttplugins.core.common.TTPLocalStorage;
import com.caltavia.ttplugins.core.interfaces.Analytics;
import com.caltavia.ttplugins.core.interfaces.PrivacySettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The Analytics service. It creates the agents that the "analytics" configuration lists
 * ({"agents": [{"class": "<agent class>", ...agent settings}], "debugEvents": bool}), sends each
 * event through every agent, keeps the events an agent refuses in EventStorage, and hands remote
 * value calls to the first agent that provides remote values.
 */
public class TTPAnalytics implements Analytics, PrivacySettings.Listener {

    private static final String TAG = "TTPAnalytics";

    /**
     * The keys a mid-session fetch refreshes, and whether a listener for its result is attached;
     * the Firebase agent reads both in triggerMidSessionConfigFetch.
     */
    public static Set<String> midSessionKeys;
    public static boolean midSessionAttachedListener;

    /**
     * The list keeps the order of the configuration's agents array, and only holds agents whose
     * agentConfigure returned true.
     */
    public final List<TTPAnalyticsAgent> agents = new ArrayList<>();
    public final EventStorage eventStorage = new EventStorage();
    /**
     * The first agent in configuration order that implements RemoteValueProvider; later ones are
     * ignored for remote values.
     */
    public TTPAnalyticsAgent.RemoteValueProvider remoteValueProvider;
    private final TTPLocalStorage localStorage;
    private final boolean debugEvents;

    public TTPAnalytics(TTPServiceManager.ServiceMap services, JSONObject configuration) {
        localStorage = services.getService(TTPLocalStorage.class);
        // The TTID is generated only when storage has none, so it stays the same across launches
        // for as long as local storage keeps it.
        if (!localStorage.hasKey("TTID")) {
            localStorage.setString("TTID", UUID.randomUUID().toString());
        }
        JSONObject config = services.getService(TTPConfiguration.class).getConfiguration("analytics");
        // With no analytics section, no agents are created and debugEvents stays false.
        if (config == null) {
            config = new JSONObject();
        }
        debugEvents = config.optBoolean("debugEvents", false);
        JSONArray agentsConfig = config.optJSONArray("agents");
        // The null check inside the loop condition turns a missing agents array into zero
        // iterations.
        for (int i = 0; agentsConfig != null && i < agentsConfig.length(); i++) {
            JSONObject agentConfig = agentsConfig.optJSONObject(i);
            try {
                // Each agent class needs a public constructor taking (ServiceMap, EventStorage,
                // JSONObject, JSONObject); its own configuration entry, including the class key,
                // is passed as the third argument.
                TTPAnalyticsAgent agent = (TTPAnalyticsAgent) Class.forName(agentConfig.getString("class"))
                        .getConstructor(TTPServiceManager.ServiceMap.class, EventStorage.class, JSONObject.class, JSONObject.class)
                        .newInstance(services, eventStorage, agentConfig, null);
                // An agent that declines here is dropped before setAnalytics, so its logEvent
                // stays a no-op.
                if (!agent.agentConfigure()) {
                    continue;
                }
                agents.add(agent);
                if (remoteValueProvider == null && agent instanceof TTPAnalyticsAgent.RemoteValueProvider) {
                    remoteValueProvider = (TTPAnalyticsAgent.RemoteValueProvider) agent;
                }
                // This runs after the agent is added, so an agent cannot route events through the
                // service until it is in the list.
                agent.setAnalytics(this);
            } catch (ReflectiveOperationException | JSONException e) {
                Log.e(TAG, "failed to create agent " + agentConfig, e);
            }
        }
        PrivacySettings privacySettings = services.getService(PrivacySettings.class);
        if (privacySettings != null) {
            // Without PrivacySettings nothing triggers onConsentUpdate, so stored events are
            // replayed only when some other code calls flush.
            privacySettings.addListener(this);
        }
    }

    @Override
    public void logEvent(long targets, String eventName, JSONObject params, boolean includeNonStandardParams, boolean ttpInternal) {
        // The shorter signature always passes sendImmediately as true.
        logEvent(targets, eventName, params, includeNonStandardParams, ttpInternal, true);
    }

    /**
     * Each agent gets its own copy of params, made by its agentModifyParams and
     * agentNormalizeRemoteConfigParameters; an event its agentLogEvent refuses is stored for it.
     * Every event is sent at once here, whatever sendImmediately says.
     */
    public void logEvent(long targets, String eventName, JSONObject params, boolean includeNonStandardParams, boolean ttpInternal, boolean sendImmediately) {
        for (TTPAnalyticsAgent agent : agents) {
            JSONObject agentParams;
            try {
                // Serializing and reparsing gives each agent a separate deep copy, so changes made
                // by one agent's agentModifyParams never reach the next agent. For example,
                // {"score":120} is copied afresh for every agent.
                agentParams = params == null ? null : new JSONObject(params.toString());
            } catch (JSONException e) {
                agentParams = null;
            }
            agentParams = agent.agentModifyParams(eventName, agentParams, includeNonStandardParams);
            agentParams = agent.agentNormalizeRemoteConfigParameters(agentParams);
            // The stored params are the ones this agent has already modified and normalized,
            // because flush replays them straight into agentLogEvent without these steps.
            if (!agent.agentLogEvent(eventName, agentParams)) {
                eventStorage.store(agent, eventName, agentParams);
            }
        }
    }

    /**
     * A consent update can open the agents' gates: replay what they refused.
     */
    @Override
    public void onConsentUpdate() {
        // Each flush replays only the stored events that carry that agent's name.
        for (TTPAnalyticsAgent agent : agents) {
            eventStorage.flush(agent);
        }
    }

    public String getTTIDorNA() {
        String ttid = localStorage.getString("TTID");
        return ttid == null ? "NA" : ttid;
    }

    public boolean isDebugEvents() {
        return debugEvents;
    }

    public void setUserProperties(Map<String, String> userProperties) {
        for (TTPAnalyticsAgent agent : agents) {
            agent.setUserProperties(userProperties);
        }
    }

    public void addExtras(JSONObject extras) {
        for (TTPAnalyticsAgent agent : agents) {
            agent.addExtras(extras);
        }
    }

    public void removeExtras(String[] keys) {
        for (TTPAnalyticsAgent agent : agents) {
            agent.removeExtras(keys);
        }
    }

    public void onReceivedGeo(String geoCode) {
        for (TTPAnalyticsAgent agent : agents) {
            agent.onReceivedGeo(geoCode);
        }
    }

    @Override
    public boolean addRemoteValueReadyListener(Analytics.RemoteValueReadyListener listener) {
        if (remoteValueProvider == null) {
            return false;
        }
        remoteValueProvider.addAnalyticsListener(listener);
        return true;
    }

    /**
     * Sets the keys that triggerMidSessionConfigFetch refreshes; the listener (null for none)
     * hears midSessionConfigReady.
     */
    public void setMidSessionKeys(Set<String> keys, Analytics.RemoteValueReadyListener listener) {
        midSessionKeys = keys;
        // The listener counts as attached only when it is non-null and a provider agent exists;
        // otherwise the flag is false.
        midSessionAttachedListener = listener != null && addRemoteValueReadyListener(listener);
    }

    public boolean getRemoteValue(String key, Analytics.RemoteValueRequestListener listener, double timeOutSeconds) {
        if (remoteValueProvider == null) {
            // The listener is answered synchronously with null before false is returned, so
            // callers always get exactly one answer.
            listener.oValueFetchComplete(null);
            return false;
        }
        return remoteValueProvider.getRemoteValue(key, listener, timeOutSeconds);
    }

    public boolean getRemoteDictionaryForKeys(Set<String> keys, Analytics.RemoteDictionaryRequestListener listener, double timeOutSeconds) {
        if (remoteValueProvider == null) {
            listener.onDictionaryFetchComplete(null);
            return false;
        }
        return remoteValueProvider.getRemoteDictionaryForKeys(keys, listener, timeOutSeconds);
    }

    public String getStringValue(String key) {
        return remoteValueProvider == null ? null : remoteValueProvider.getStringValue(key);
    }

    public void triggerMidSessionConfigFetch() {
        if (remoteValueProvider != null) {
            remoteValueProvider.triggerMidSessionConfigFetch();
        }
    }
}
