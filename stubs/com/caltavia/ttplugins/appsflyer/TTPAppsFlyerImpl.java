// Stand-in for the AppsFlyer SDK service (core.interfaces.AppsFlyer): no SDK here, so the device's
// AppsFlyer id is made on the first start, as "<millis>-<random>", and kept in local storage.
package com.caltavia.ttplugins.appsflyer;

import com.caltavia.ttplugins.core.TTPServiceManager;
import com.caltavia.ttplugins.core.common.TTPLocalStorage;
import com.caltavia.ttplugins.core.interfaces.AppsFlyer;

import java.security.SecureRandom;

import org.json.JSONObject;

public final class TTPAppsFlyerImpl implements AppsFlyer {
    private final String appsflyerId;

    public TTPAppsFlyerImpl(TTPServiceManager.ServiceMap services, JSONObject configuration) {
        TTPLocalStorage localStorage = services.getService(TTPLocalStorage.class);
        String id = localStorage.getString("appsflyerId");
        if (id == null) {
            id = System.currentTimeMillis() + "-" + Math.abs(new SecureRandom().nextLong());
            localStorage.setString("appsflyerId", id);
        }
        appsflyerId = id;
    }

    @Override
    public String getAppsflyerId() {
        return appsflyerId;
    }

    @Override
    public String getNameForFirebaseUserProperty() {
        return "appsflyerId";
    }
}
