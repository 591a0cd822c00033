package com.caltavia.ttplugins.analytics;

import com.caltavia.ttplugins.core.TTPAppLifeCycleMgr;
import com.caltavia.ttplugins.core.TTPServiceManager;
import com.caltavia.ttplugins.core.common.TTPAppInfo;
import com.caltavia.ttplugins.core.common.TTPLocalStorage;
import com.caltavia.ttplugins.core.interfaces.Analytics;

import org.json.JSONObject;

import java.util.Map;
import java.util.Set;

/**
 * An analytics agent: TTPAnalytics sends each event through agentModifyParams,
 * agentNormalizeRemoteConfigParameters and agentLogEvent of every agent, and keeps the events an
 * agent refuses in the shared EventStorage until the agent flushes it.
 */
public abstract class TTPAnalyticsAgent {

    public TTPAppInfo mAppInfo;
    public TTPLocalStorage mLocalStorage;
    public EventStorage mEventStorage;
    public TTPGameTimeManager mGameTimeManager;
    /**
     * Null until TTPAnalytics calls setAnalytics, right after creating the agent.
     */
    public TTPAnalytics mAnalytics;

    public void setup(TTPServiceManager.ServiceMap services, EventStorage eventStorage, JSONObject configuration) {
        mAppInfo = services.getService(TTPAppInfo.class);
        mLocalStorage = services.getService(TTPLocalStorage.class);
        mEventStorage = eventStorage;
        mGameTimeManager = new TTPGameTimeManager(mAppInfo, mLocalStorage, services.getService(TTPAppLifeCycleMgr.class));
    }

    public void setAnalytics(TTPAnalytics analytics) {
        mAnalytics = analytics;
    }

    /**
     * Logs the event through the analytics service, to every agent; nothing before setAnalytics.
     */
    public void logEvent(String eventName, JSONObject params, boolean includeNonStandardParams, boolean ttpInternal) {
        if (mAnalytics != null) {
            mAnalytics.logEvent(-1L, eventName, params, includeNonStandardParams, ttpInternal);
        }
    }

    public abstract String getName();

    /**
     * False leaves the agent out of the analytics service.
     */
    public abstract boolean agentConfigure();

    public abstract JSONObject agentModifyParams(String eventName, JSONObject params, boolean includeNonStandardParams);

    public abstract JSONObject agentNormalizeRemoteConfigParameters(JSONObject parameters);

    /**
     * False when the agent cannot take the event now: TTPAnalytics then keeps it in EventStorage.
     */
    public abstract boolean agentLogEvent(String eventName, JSONObject params);

    public abstract void sendEvent(String eventName, JSONObject params, boolean sendImmediately);

    public abstract void setUserProperties(Map<String, String> userProperties);

    public abstract void addExtras(JSONObject extras);

    public abstract void removeExtras(String[] keys);

    public abstract void onReceivedGeo(String geoCode);

    public abstract String getCustomerUserId();

    public abstract boolean isPremiumMode();

    /**
     * An agent that serves remote config values; TTPAnalytics hands remote value calls to it.
     */
    public interface RemoteValueProvider {
        void addAnalyticsListener(Analytics.RemoteValueReadyListener listener);
        boolean getRemoteValue(String key, Analytics.RemoteValueRequestListener listener, double timeOutSeconds);
        boolean getRemoteDictionaryForKeys(Set<String> keys, Analytics.RemoteDictionaryRequestListener listener, double timeOutSeconds);
        String getStringValue(String key);
        void triggerMidSessionConfigFetch();
        boolean didFetchComplete();
        JSONObject getConfig();
        JSONObject getInternalConfig();
    }

    /**
     * An agent backed by Firebase.
     */
    public interface FirebaseProvider {
        String getFirebaseInstanceId();
        String getFirebaseCurrentConfig();
    }
}
