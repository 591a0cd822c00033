package com.caltavia.ttplugins.core.interfaces.internal;

/**
 * Told by Billing when the no-ads item is bought or its purchase is lost.
 */
public interface TTPNoAdsItemPurchased {
    void noAdsPurchased(boolean purchased);
}
