package com.caltavia.ttplugins.core.interfaces;

import com.caltavia.ttplugins.core.interfaces.internal.TTPNoAdsItemPurchased;

/**
 * In-app purchases, as far as the no-ads item goes.
 */
public interface Billing {

    boolean isNoAdsItemPurchased();

    void registerNoAdsItemPurchasedListener(TTPNoAdsItemPurchased listener);
}
