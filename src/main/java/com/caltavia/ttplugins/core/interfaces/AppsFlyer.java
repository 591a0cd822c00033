package com.caltavia.ttplugins.core.interfaces;

/**
 * The attribution (MMP) service.
 */
public interface AppsFlyer {

    String getAppsflyerId();

    String getNameForFirebaseUserProperty();
}
