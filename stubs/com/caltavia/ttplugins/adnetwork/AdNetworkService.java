/*
 * Stand-in for the ad network's plug-in (its mediation and its rewarded ads), which this project
 * does not hold. Mediation comes up on the main looper after construction; caching loads ads for
 * the configured TTPRvMode; show plays the next loaded ad through its callbacks (shown, revenue
 * data, reward, closed) and caching goes on. A show fails while the host activity is finishing.
 * Its own configuration: "adNetwork": {"name": "...", "revenue": 0.01 (what each ad earns),
 * "noFill": [ad unit keys that get no ad]}.
 */
package com.caltavia.ttplugins.adnetwork;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.caltavia.ttplugins.core.TTPServiceManager;
import com.caltavia.ttplugins.core.common.TTPAppInfo;
import com.caltavia.ttplugins.core.enums.TTPRvMode;
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPAdProvider;
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPEarnedRewardListener;
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPMediationListener;
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPRewardedAdsProvider;
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPRewardedVideoEventsListener;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdNetworkService implements TTPAdProvider, TTPRewardedAdsProvider {
   private final Handler handler = new Handler(Looper.getMainLooper());
   private final List<TTPMediationListener> mediationListeners = new ArrayList<>();
   /** Ad unit keys of the ads loaded, oldest first. */
   private final ArrayDeque<String> loadedAds = new ArrayDeque<>();
   private final TTPAppInfo appInfo;
   private final String name;
   private final double revenue;
   private final Set<String> noFill = new HashSet<>();
   private boolean mediationInitiated;
   private boolean caching;
   private TTPRvMode mode = TTPRvMode.Disabled.INSTANCE;
   private TTPRewardedVideoEventsListener listener;
   private TTPEarnedRewardListener rewardListener;

   public AdNetworkService(TTPServiceManager.ServiceMap services, JSONObject configuration) {
      appInfo = services.getService(TTPAppInfo.class);
      JSONObject config = configuration.optJSONObject("adNetwork");
      config = config == null ? new JSONObject() : config;
      name = config.optString("name", "AdNetwork");
      revenue = config.optDouble("revenue", 0);
      JSONArray units = config.optJSONArray("noFill");
      for (int i = 0; units != null && i < units.length(); i++) {
         noFill.add(units.optString(i));
      }
      handler.post(() -> {
         mediationInitiated = true;
         for (TTPMediationListener l : mediationListeners) {
            l.onMediationInit();
         }
      });
   }

   @Override
   public TTPRewardedAdsProvider getRewardedAdsProvider() {
      return this;
   }

   @Override
   public boolean isMediationInitiated() {
      return mediationInitiated;
   }

   @Override
   public void register(TTPMediationListener l) {
      mediationListeners.add(l);
   }

   @Override
   public void setListener(TTPRewardedVideoEventsListener l) {
      listener = l;
   }

   @Override
   public void setRewardListener(TTPEarnedRewardListener l) {
      rewardListener = l;
   }

   /** A new mode drops the ads loaded for the old one. */
   @Override
   public void setConfiguration(TTPRvMode mode) {
      this.mode = mode;
      loadedAds.clear();
   }

   @Override
   public void startCaching() {
      caching = true;
      handler.post(this::fill);
   }

   @Override
   public boolean loaded() {
      return !loadedAds.isEmpty();
   }

   @Override
   public void show(String location) {
      Activity activity = appInfo.getActivity();
      String error = loadedAds.isEmpty() ? "no ad loaded"
            : activity == null || activity.isFinishing() ? "activity is finishing" : null;
      String key = error == null ? loadedAds.poll() : null;
      handler.post(() -> {
         if (error != null) {
            listener.onAdFailedToShow(name, error, location);
            return;
         }
         listener.onAdShown(name, location);
         try {
            listener.onILRD(new JSONObject().put("adNetwork", name).put("adUnitId", key)
                  .put("placement", location).put("revenue", revenue));
         } catch (JSONException e) {
            throw new IllegalStateException(e);
         }
         rewardListener.onUserEarnedReward(1, "reward", name);
         listener.onAdClosed(name, location);
         fill();
      });
   }

   /** Loads up to the number of ads the mode keeps; a waterfall takes its first unit with an ad. */
   private void fill() {
      if (!caching) {
         return;
      }
      if (mode instanceof TTPRvMode.SingleCaching && loadedAds.isEmpty()) {
         load(((TTPRvMode.SingleCaching) mode).getKey());
      } else if (mode instanceof TTPRvMode.PreloadCaching) {
         TTPRvMode.PreloadCaching preload = (TTPRvMode.PreloadCaching) mode;
         while (loadedAds.size() < preload.getNumOfAds() && load(preload.getKey())) {
         }
      } else if (mode instanceof TTPRvMode.Waterfall && loadedAds.isEmpty()) {
         JSONArray waterfall = ((TTPRvMode.Waterfall) mode).getWaterfallArray();
         for (int i = 0; i < waterfall.length(); i++) {
            if (hasFill(waterfall.optString(i))) {
               load(waterfall.optString(i));
               return;
            }
         }
         listener.onAdFailedToLoad("no fill", name);
      }
   }

   private boolean hasFill(String key) {
      return !key.isEmpty() && !noFill.contains(key);
   }

   private boolean load(String key) {
      if (!hasFill(key)) {
         listener.onAdFailedToLoad("no fill", name);
         return false;
      }
      loadedAds.add(key);
      listener.onAdLoaded(name);
      listener.onAdRevenueReceived(revenue);
      return true;
   }
}
