package com.caltavia.ttplugins.core.interfaces.adproviders;

/**
 * An ad network: its mediation start and its rewarded-ads part.
 */
public interface TTPAdProvider {
   TTPRewardedAdsProvider getRewardedAdsProvider();

   boolean isMediationInitiated();

   /** The listener is told onMediationInit once mediation is up. */
   void register(TTPMediationListener listener);
}
