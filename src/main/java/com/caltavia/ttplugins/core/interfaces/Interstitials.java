package com.caltavia.ttplugins.core.interfaces;

/**
 * The interstitials service, as far as the rewarded-ads service uses it as a backfill.
 */
public interface Interstitials {
   boolean isReadyAsRVBackfill();

   boolean showAsRVBackfill(String location, TTPInterstitialRvMode mode);
}
