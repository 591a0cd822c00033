package com.caltavia.ttplugins.core;

import com.caltavia.ttplugins.core.interfaces.Analytics;
import com.caltavia.ttplugins.core.interfaces.RemoteConfig;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The RemoteConfig service: enabled when the Analytics service has a remote value provider. Each
 * remote config the provider delivers goes to every listener's onRemoteConfigReady; a provider
 * that is ready without remote config (no Firebase app) delivers null. A listener added later gets
 * the last delivery at once.
 */
public class TTPRemoteConfigImpl implements RemoteConfig, Analytics.RemoteValueReadyListener {

    private final List<Listener> listeners = new ArrayList<>();
    private final boolean enabled;
    private boolean delivered;
    private JSONObject lastConfig;

    public TTPRemoteConfigImpl(TTPServiceManager.ServiceMap services, JSONObject configuration) {
        Analytics analytics = services.getService(Analytics.class);
        enabled = analytics != null && analytics.addRemoteValueReadyListener(this);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public synchronized void addListener(Listener listener) {
        listeners.add(listener);
        if (delivered) {
            listener.onRemoteConfigReady(lastConfig);
        }
    }

    private synchronized void deliver(JSONObject config) {
        delivered = true;
        lastConfig = config;
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onRemoteConfigReady(config);
        }
    }

    @Override
    public void onRemoteValueProviderReady(boolean ready) {
        if (!ready) {
            deliver(null);
        }
    }

    @Override
    public void onGotRemoteData(JSONObject config, Analytics.RemoteConfigError error) {
        deliver(config);
    }

    @Override
    public void midSessionConfigReady(JSONObject config) {
    }
}
