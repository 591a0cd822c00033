/*
 * Stand-in for the interstitials plug-in, which this project does not hold; only its part as the
 * rewarded-ads backfill. Once the services are set up it hands itself to the RewardedAds service
 * (setInterstitialService) and reports to it, as its TTPInterBackfillAdListener, each interstitial
 * it loads (revenue first), shows and closes; after a show it loads the next one. A show fails
 * while the host activity is finishing. Its own configuration: "interstitials": {"name": "...",
 * "revenue": 0.02 (what each interstitial earns)}.
 */
package com.caltavia.ttplugins.interstitials;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.caltavia.ttplugins.core.TTPServiceManager;
import com.caltavia.ttplugins.core.common.TTPAppInfo;
import com.caltavia.ttplugins.core.interfaces.Interstitials;
import com.caltavia.ttplugins.core.interfaces.RewardedAds;
import com.caltavia.ttplugins.core.interfaces.TTPInterstitialRvMode;
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPInterBackfillAdListener;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialsService implements Interstitials {
   private final Handler handler = new Handler(Looper.getMainLooper());
   private final TTPAppInfo appInfo;
   private final String name;
   private final double revenue;
   private TTPInterBackfillAdListener listener;
   private boolean loaded;

   public InterstitialsService(TTPServiceManager.ServiceMap services, JSONObject configuration) {
      appInfo = services.getService(TTPAppInfo.class);
      JSONObject config = configuration.optJSONObject("interstitials");
      config = config == null ? new JSONObject() : config;
      name = config.optString("name", "Interstitials");
      revenue = config.optDouble("revenue", 0);
      services.getService(TTPServiceManager.class).addSetupListener(() -> {
         RewardedAds rewardedAds = services.getService(RewardedAds.class);
         if (rewardedAds instanceof TTPInterBackfillAdListener) {
            listener = (TTPInterBackfillAdListener) rewardedAds;
            rewardedAds.setInterstitialService(this);
         }
         load();
      });
   }

   @Override
   public boolean isReadyAsRVBackfill() {
      return loaded;
   }

   @Override
   public boolean showAsRVBackfill(String location, TTPInterstitialRvMode mode) {
      if (!loaded) {
         return false;
      }
      Activity activity = appInfo.getActivity();
      boolean failed = activity == null || activity.isFinishing();
      loaded = failed;
      handler.post(() -> {
         if (failed) {
            listener.onAdFailedToShow("activity is finishing");
            return;
         }
         listener.resetInterRevenue();
         listener.onAdShownBFAD(name);
         try {
            listener.onAdClosed(new JSONObject().put("adNetwork", name).put("placement", location)
                  .put("revenue", revenue).put("mode", mode.name()));
         } catch (JSONException e) {
            throw new IllegalStateException(e);
         }
         load();
      });
      return true;
   }

   private void load() {
      handler.post(() -> {
         loaded = true;
         if (listener != null) {
            listener.onInterRevenueReceived(revenue);
            listener.onAdLoaded();
         }
      });
   }
}
