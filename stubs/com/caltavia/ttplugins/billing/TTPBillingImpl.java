// Stand-in for the billing service (core.interfaces.Billing, the no-ads item of the store): there
// is no store here, so the no-ads item is never purchased. Only test code sets it paid, through the
// registered listeners.
package com.caltavia.ttplugins.billing;

import com.caltavia.ttplugins.core.TTPServiceManager;
import com.caltavia.ttplugins.core.interfaces.Billing;
import com.caltavia.ttplugins.core.interfaces.internal.TTPNoAdsItemPurchased;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class TTPBillingImpl implements Billing {
    protected final List<TTPNoAdsItemPurchased> listeners = new CopyOnWriteArrayList<>();

    public TTPBillingImpl(TTPServiceManager.ServiceMap services, JSONObject configuration) {
    }

    @Override
    public boolean isNoAdsItemPurchased() {
        return false;
    }

    @Override
    public void registerNoAdsItemPurchasedListener(TTPNoAdsItemPurchased listener) {
        listeners.add(listener);
    }
}
