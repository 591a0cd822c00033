package com.caltavia.ttplugins.core.interfaces.adproviders;

import org.json.JSONObject;

/**
 * Load, show and revenue events of rewarded ads.
 */
public interface TTPRewardedVideoEventsListener {
   void onAdLoaded(String adNetwork);

   void onAdFailedToLoad(String errorCode, String adNetwork);

   void onAdShown(String adNetwork, String location);

   void onAdFailedToShow(String adNetwork, String error, String location);

   void onAdClicked(String adNetwork);

   void onAdClosed(String adNetwork, String location);

   /** Expected revenue of the ad now loaded. */
   void onAdRevenueReceived(double revenue);

   /** Impression-level revenue data of the ad being shown. */
   void onILRD(JSONObject jsonObject);
}
