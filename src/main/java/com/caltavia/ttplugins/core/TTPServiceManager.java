/*
 * Services sit in one map keyed by Class, so a later registration under the same type replaces the
 * earlier one. Configured services are built after the core ones, so their constructors can look
 * up core services and any configured service listed before them. A service can fetch this manager
 * from the map and add a setup listener in its constructor; listeners added after construction are
 * never run.
 */
package com.caltavia.ttplugins.core;

import android.app.Activity;

import com.caltavia.ttplugins.core.common.TTPAppInfo;
import com.caltavia.ttplugins.core.common.TTPConfiguration;
import com.caltavia.ttplugins.core.common.TTPEventsFileHandler;
import com.caltavia.ttplugins.core.common.TTPLocalStorage;
import com.caltavia.ttplugins.core.common.TTPUtils;
import com.caltavia.ttplugins.core.common.httpconnector.TTPHttpConnectorFactory;
import com.caltavia.ttplugins.core.interfaces.Elephant;
import com.caltavia.ttplugins.core.interfaces.PopupMgr;
import com.caltavia.ttplugins.core.interfaces.PrivacySettings;
import com.caltavia.ttplugins.core.interfaces.internal.TTPUnityMessenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The start of the plug-ins. The host (Unity's activity) creates it with its activity and the
 * configuration. It registers the core services, then creates each entry of the configuration's
 * "services" array, {"type": interface, "class": implementation}, in order, through the class's
 * (ServiceMap, JSONObject) constructor, and finally runs the setup listeners.
 */
public class TTPServiceManager {

    public interface SetupListener {
        void onSetupComplete();
    }

    public static final class ServiceMap {
        private final Map<Class<?>, Object> services = new HashMap<>();

        /**
         * Returns null when no service is registered under the type.
         */
        public <T> T getService(Class<T> type) {
            // Class.cast returns null for null, but it throws ClassCastException when a configured
            // class does not implement the type it was registered under, because register checks
            // nothing.
            return type.cast(services.get(type));
        }
    }

    public final ServiceMap services = new ServiceMap();
    private final List<SetupListener> setupListeners = new ArrayList<>();

    public TTPServiceManager(Activity activity, JSONObject configuration) {
        TTPLocalStorage localStorage = new TTPLocalStorage(activity);
        TTPSessionMgr sessionMgr = new TTPSessionMgr(localStorage);
        TTPEventsFileHandler.getInstance().setDirectory(activity.getFilesDir());
        // The advertising id lookup blocks, so it runs on its own thread; getAdvertisingId returns
        // null until it finishes.
        new Thread(() -> TTPUtils.fetchAdvertisingId(activity)).start();
        // The manager registers itself before any configured service is built, so those services
        // can reach it.
        register(TTPServiceManager.class, this);
        register(TTPAppInfo.class, new TTPAppInfo(activity));
        register(TTPLocalStorage.class, localStorage);
        register(TTPConfiguration.class, new TTPConfiguration(configuration));
        register(TTPSessionMgr.class, sessionMgr);
        register(TTPAppLifeCycleMgr.class, new TTPAppLifeCycleMgr(activity, sessionMgr));
        register(TTPUnityMessenger.class, new TTPUnityMessengerImpl());
        register(TTPHttpConnectorFactory.class, new TTPHttpConnectorFactory());
        register(PopupMgr.class, new TTPPopupMgrImpl(configuration.optJSONObject("popupMgr")));
        register(PrivacySettings.class, new TTPPrivacySettingsImpl(activity, localStorage, configuration.optJSONObject("privacySettings")));
        register(Elephant.class, new TTPElephantImpl(activity));

        JSONArray entries = configuration.optJSONArray("services");
        // A missing services array means no configured services, which is why the null check sits
        // in the loop condition.
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            try {
                // Each implementation needs a public (ServiceMap, JSONObject) constructor, and it
                // receives the whole configuration, not just its entry.
                Object service = Class.forName(entry.getString("class"))
                        .getConstructor(ServiceMap.class, JSONObject.class)
                        .newInstance(services, configuration);
                // The type is resolved after construction, so a bad type name still runs the
                // constructor first.
                register(Class.forName(entry.getString("type")), service);
            } catch (Exception e) {
                // Any failure aborts the whole start and leaves the setup listeners unrun. This
                // includes an unknown class, a missing constructor, a throwing constructor, or a
                // non-object entry, which makes entry null.
                throw new IllegalArgumentException("Cannot create service " + entry, e);
            }
        }

        // A copy is iterated, so a listener added during a callback is not called.
        for (SetupListener listener : new ArrayList<>(setupListeners)) {
            listener.onSetupComplete();
        }
    }

    public <T> T getService(Class<T> type) {
        return services.getService(type);
    }

    public void addSetupListener(SetupListener listener) {
        setupListeners.add(listener);
    }

    private void register(Class<?> type, Object service) {
        services.services.put(type, service);
    }
}
