package com.caltavia.ttplugins.core.interfaces.adproviders;

import com.caltavia.ttplugins.core.enums.TTPRvMode;

/**
 * The rewarded-ads part of an ad network: caches ads for the configured mode and shows them.
 */
public interface TTPRewardedAdsProvider {
   void setListener(TTPRewardedVideoEventsListener listener);

   void setRewardListener(TTPEarnedRewardListener listener);

   void setConfiguration(TTPRvMode mode);

   void startCaching();

   boolean loaded();

   void show(String location);
}
