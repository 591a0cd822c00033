/*
 * Holds one configured campaign video: it reads its fields from a config JSON, looks for the video
 * file, restores its display and click counts from local storage, and builds analytics and
 * tracking data for it. The constructor calls loadVideo, which tries two asset paths and then a
 * cache-directory path, checking the CRC each time. videoPath and isLocalFile record which source
 * matched. buildConfigJson reads these fields to build the chooser's input, showVideo sets
 * location, and location and videoPath then feed logUiInteraction and addTrackingParams.
 */
package com.caltavia.ttplugins.nativecampaign;

import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import com.caltavia.ttplugins.core.TTPServiceManager;
import com.caltavia.ttplugins.core.common.TTPAppInfo;
import com.caltavia.ttplugins.core.common.TTPFileUtils;
import com.caltavia.ttplugins.core.common.TTPLocalStorage;
import com.caltavia.ttplugins.core.common.TTPUtils;
import com.caltavia.ttplugins.core.common.httpconnector.TTPHttpConnectorFactory;
import com.caltavia.ttplugins.core.interfaces.Analytics;
import com.caltavia.ttplugins.core.interfaces.AppsFlyer;
import com.caltavia.ttplugins.core.interfaces.Elephant;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class NativeCampaignItem
  {
    public final String bundleId;
    public final String videoUrl;
    public final String trackingUrl;
    public final String videoId;
    public final String videoFileName;
    public final long videoCrc32;
    public final String impressionUrl;
    /**
     * Stays null until loadVideo finds a matching file; null is reported to the chooser as
     * existsOnDisk false.
     */
    public String videoPath;
    public final String source;
    /**
     * Cache root for downloaded videos; each video's file is expected at
     * videoDir/videoId/videoFileName.
     */
    public final String videoDir;
    public boolean isActive;
    public boolean isShowing;
    /**
     * True only when the file was found in the app's assets, where videoPath is an asset-relative
     * name and not a file-system path.
     */
    public boolean isLocalFile;
    /**
     * Set by showVideo to the requested location, with null stored as "NA"; addTrackingParams
     * leaves out af_adset when it is "NA".
     */
    public String location;
    public final AppsFlyer appsFlyer;
    public final Elephant elephant;
    public final Analytics analytics;
    public final TTPAppInfo appInfo;
    public final TTPFileUtils fileUtils;
    public final TTPLocalStorage localStorage;
    public final TTPHttpConnectorFactory httpConnectorFactory;

    public final JSONObject config;    //  the config part for this item

    public long lastSeen;   //  the last time the video was seen (as far as we know)
    public int displayCount = 0; //  the count of times the video was seen (as far as we know)
    public int clickCount = 0;  // the count of times the video was clicked (as far as we know)



    /**
     * Services are fetched one by one, and any of them may be absent; appInfo and localStorage are
     * used right away, with no null check.
     */
    public NativeCampaignItem(TTPServiceManager.ServiceMap services, final JSONObject config, final boolean resetCounts)
      {
        this.appInfo = services.getService(TTPAppInfo.class);
        this.localStorage = services.getService(TTPLocalStorage.class);
        this.elephant = services.getService(Elephant.class);
        this.appsFlyer = services.getService(AppsFlyer.class);
        this.analytics = services.getService(Analytics.class);
        this.httpConnectorFactory = services.getService(TTPHttpConnectorFactory.class);
        this.fileUtils = new TTPFileUtils();


        this.videoDir = appInfo.getCacheDir() + "/ttp/nativeCampaign";

        this.source = "google";

        this.isLocalFile = false;

        this.config = config;
        this.bundleId = config.optString("bundleId",null);
        this.videoUrl = config.optString("videoUrl",null);
        this.trackingUrl = config.optString("trackingUrl",null);
        this.videoId = config.optString("videoId",null);
        this.videoFileName = config.optString("videoFileName",null);
        // A missing CRC gives 0, which the load checks treat as "accept any file".
        this.videoCrc32 = config.optLong("videoCRC32",0);
        this.impressionUrl = config.optString("impressionUrl",null);

        // Runs before the counts are read, so videoPath and isLocalFile are already settled when
        // the constructor returns.
        loadVideo();
        lastSeen = localStorage.getLong("lastSeen_" + videoId,0);

        // With resetCounts the in-memory counts start at 0, but the stored values are left as they
        // are.
        if (resetCounts)
          {
            displayCount = 0;
            clickCount = 0;
          }
        else
          {
            displayCount = (int)localStorage.getLong("display_" + videoId,0);
            clickCount = (int)localStorage.getLong("click_" + videoId,0);
            // Writes the values just read back to storage, so the keys exist from now on, holding
            // 0 when nothing was stored.
            localStorage.setLong("display_" + videoId, displayCount);
            localStorage.setLong("click_" + videoId, clickCount);
          }
      }


    /**
     * Opens the named asset and accepts it only when its CRC matches videoCrc32, or when no CRC
     * was given (0). A missing asset throws IOException, which is logged, and the method returns
     * false.
     */
    public final boolean loadFromAssets(final AssetManager assetManager, final String candidate)
      {
        if (candidate != null)
          {
            try (final InputStream inputStream = assetManager.open(candidate))
              {
                if (inputStream != null)
                  {
                    final long fileCRC = this.fileUtils.calcCRC(inputStream);

                    if ((this.videoCrc32 == 0L) || (this.videoCrc32 == fileCRC))
                      {
                        Log.v("NativeCampaignVideo", "found " + this.videoFileName + " that matches given crc(or crc was not given). will play video from assets.");
                        this.videoPath = candidate;
                        isLocalFile = true;

                        return true;
                      }
                  }
              }
            catch (final IOException e)
              {
                Log.e("NativeCampaignVideo", "failed to get video from assets manager. exception - " + e.getMessage());
              }
          }

        return false;
      }


    /**
     * Tries, in order, the asset root, the asset folder nativeCampaign/, then the cached download;
     * the first match wins. Returns false when videoFileName is null or nothing matches, leaving
     * videoPath unchanged.
     */
    public final boolean loadVideo()
      {
        final AssetManager assetManager = TTPFileUtils.getAssetManager(appInfo.getActivity());

        if (this.videoFileName != null)
          {
            if (loadFromAssets(assetManager,this.videoFileName))
             {
               return(true);
             }
            else if (loadFromAssets(assetManager,"nativeCampaign/" + this.videoFileName))
              {
                 return(true);
              }


            final String candidate = this.videoDir + "/" + this.videoId + "/" + this.videoFileName;

            if (this.fileUtils.isFileExist(candidate))
              {
                final long fileCRC = this.fileUtils.calcFileCRC(candidate);

                // Unlike the asset branch, a cached match leaves isLocalFile as it was, false from
                // the constructor.
                if ((this.videoCrc32 == 0L) || (this.videoCrc32 == fileCRC))
                  {
                    this.videoPath = candidate;

                    return true;
                  }
              }
          }

        return false;
      }


    /**
     * Sends a uiInteraction event whose UIName is the video file name without its extension; for
     * example, a videoPath ending in promo_a.mp4 gives "promo_a". It returns early when there is
     * no Analytics service, and it expects videoPath to be set.
     */
    public final void logUiInteraction(String action)
      {
        if(analytics == null)
          {
            return;
          }

        String videoName = Uri.parse(videoPath).getLastPathSegment();

        try
          {
            final JSONObject params = new JSONObject()
                    .put("UIAction", action)
                    .put("UILocation", location)
                    .put("UIName", videoName.substring(0, videoName.lastIndexOf('.')))
                    .put("UIType", "Native")
                    .put("platform", "ANDROID");

            this.analytics.logEvent(1L, "uiInteraction", params, false, true);
          }
        catch (final JSONException e)
          {
            Log.e("NativeCampaignVideo", "failed to create params json. exception - " + e.getMessage());
          }
      }


    /**
     * Appends advertising_id, af_adset and af_ad as query parameters, each added only when its
     * value is present, using "?" for the first and "&" after that. For example, "store" with
     * location "menu", a videoPath ending in promo_a.mp4 and no advertising id gives
     * "store?af_adset=menu&af_ad=promo_a". Returns null when there is no AppsFlyer service.
     */
    public String addTrackingParams(String linkToBeOpened)
      {
        if (this.appsFlyer == null)
          {
            return null;
          }

        if (linkToBeOpened != null)
          {
            String adParam;

            final String googleAdId = TTPUtils.getAdvertisingId();
            if (googleAdId != null)
              {
                linkToBeOpened += (linkToBeOpened.contains("?") ? "&" : "?") + "advertising_id=" + googleAdId;
              }

            if ((this.location != null) && (!this.location.equals("NA")))
              {
                linkToBeOpened += (linkToBeOpened.contains("?") ? "&" : "?") + "af_adset=" + this.location;
              }

            if (this.videoPath != null)
              {
                // For a path with no "/", the name runs from the start up to the last ".";
                // otherwise it runs from just after the last "/" up to the last ".".
                adParam = (this.videoPath.lastIndexOf("/") < 0) ?
                        this.videoPath.substring(0, this.videoPath.lastIndexOf(".")) :
                        this.videoPath.substring(this.videoPath.lastIndexOf("/") + 1, this.videoPath.lastIndexOf("."));
                linkToBeOpened += (linkToBeOpened.contains("?") ? "&" : "?") + "af_ad=" + adParam;
              }
          }

        return linkToBeOpened;
      }



  }
