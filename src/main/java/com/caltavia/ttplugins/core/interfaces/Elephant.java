package com.caltavia.ttplugins.core.interfaces;

/**
 * Knows which apps are installed on the device.
 */
public interface Elephant {

    interface Listener {
        void onInstalledAppsUpdated();
    }

    void addListener(Listener listener);

    boolean isLocalApp(String bundleId);
}
