package com.caltavia.ttplugins.core.interfaces.adproviders;

import org.json.JSONObject;

/**
 * What the interstitials service tells the rewarded-ads service about the interstitial it keeps
 * as a rewarded-ad backfill.
 */
public interface TTPInterBackfillAdListener {
   void onAdLoaded();

   void onAdFailedToLoad();

   /** Expected revenue of the interstitial now loaded; null when unknown. */
   void onInterRevenueReceived(Double revenue);

   void resetInterRevenue();

   void disableInters();

   void disableAd();

   void onAdShownBFAD(String adNetwork);

   void onAdFailedToShow(String adError);

   /** The backfill closed; data holds its revenue fields. */
   void onAdClosed(JSONObject data);
}
