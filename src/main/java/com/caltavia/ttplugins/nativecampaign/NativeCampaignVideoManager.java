/*
 * Keeps two maps of NativeCampaignItem by video id: the current set used for showing videos, and a
 * pending set that replaces it once one of its videos can be shown. updateConfig drives this. For
 * the current set it refreshes readiness and fetches a needed video. For the pending set it either
 * switches at once, defers the switch while a video shows, or fetches a video and lets
 * ConfigSwitchListener finish the switch. Each decision goes through VideoChooser on the JSON
 * built by buildConfigJson, and readiness changes are passed to the listener as transitions. Map
 * swaps, key copies and lookups are done under a lock on this manager.
 */
package com.caltavia.ttplugins.nativecampaign;

import android.util.Log;

import com.caltavia.ttplugins.core.TTPServiceManager;
import com.caltavia.ttplugins.core.interfaces.Elephant;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class holds the logic of choosing a video and downloading videos in the config
 */


public final class NativeCampaignVideoManager implements Elephant.Listener
  {
    /**
     * VideoChooser's methods are static, so this instance holds no state.
     */
    public final VideoChooser chooser;
    public final TTPServiceManager.ServiceMap services;
    public final NativeCampaignImpl listener;

    public HashMap currentVideos;  //  all the videos that are configured for this native campaign
    public HashMap pendingVideos;  //  holds videos that will be the current videos once the pending switch happens (when a video is available)

    /**
     * While true, a pending config that becomes available is not applied; switchPending is set
     * instead.
     */
    public boolean isShowing;
    /**
     * Readiness from the last updateReadyState call; comparing against it makes the listener hear
     * only changes.
     */
    public boolean wasReady;
    public boolean initialized;

    /**
     * Marks that a pending config became available while a video was showing, so the switch still
     * has to be made.
     */
    public boolean switchPending;


    /**
     *   Constructor for the campaign video manager
     *
     * @param services the app services
     */

    public NativeCampaignVideoManager(final TTPServiceManager.ServiceMap services, final NativeCampaignImpl listener)
        {
            this.listener = listener;
            this.currentVideos = new HashMap();
            this.pendingVideos = new HashMap();
            this.services = services;
            this.chooser = new VideoChooser();

            // The manager subscribes to Elephant so that installed-app changes, which change each
            // video's isInstalled, trigger onInstalledAppsUpdated.
            final Elephant elephant = services.getService(Elephant.class);

            this.initialized = true;
            this.isShowing = false;

            if (elephant != null)
            {
                elephant.addListener(this);
            }

            this.switchPending = false;
        }


    /**
     * The value 2 means "refresh the current config"; any other value processes the pending
     * config.
     */
    public void updateConfig(final int selfUpdate)
      {
        if (selfUpdate == 2)
          {
            Log.d("NativeCampaignVideoMgr","Updating current config (onVideosStateChange), config:" + buildConfigJson(currentVideos).toString());
            // Readiness is refreshed before any download starts, so it reflects only files already
            // found.
            updateReadyState();

            final String videoToDownload  = this.chooser.chooseVideoToDownload(buildConfigJson(currentVideos));

            if (videoToDownload != null)
              {
                final NativeCampaignItem item = findVideo(videoToDownload,currentVideos);
                final ReadyStateListener downloadCallback = new ReadyStateListener(this);
                // loadVideo is tried first because the file may already be in assets or the cache;
                // only if that fails does a download run on a new thread. Either way the callback
                // runs, on the download thread or on this one.
                if(!item.loadVideo())
                  {
                    new Thread(new VideoDownloader(item, downloadCallback)).start();
                  }
                else
                  {
                    downloadCallback.onDownloadComplete(true);
                  }
              }
          }
        else
          {
            Log.d("NativeCampaignVideoMgr","Updating pending config (onVideosStateChange): config: " + buildConfigJson(pendingVideos).toString());

            final String availableVideoID = this.chooser.chooseAvailableVideo(buildConfigJson(pendingVideos));

            if (availableVideoID != null)
              {
                Log.d("NativeCampaignVideoMgr","Updating pending config (onVideosStateChange) - available video: " + availableVideoID);
                Log.d("NativeCampaignVideoMgr","Updating config");
                this.listener.onNewConfigSet();

                if (!isShowing)
                  {
                    Log.d("NativeCampaignVideoMgr","Updating config. Video not showing. updating is ready if needed.");
                    final HashMap<String, NativeCampaignItem> temp;
                    // The swap is done under the lock also used by buildConfigJson and findVideo,
                    // so they never see a half-swapped state.
                    synchronized (this)
                      {
                        temp = this.currentVideos;
                        currentVideos = pendingVideos;
                        pendingVideos = temp;
                        this.pendingVideos.clear();
                      }
                    updateReadyState();
                  }
                else
                  {
                    Log.d("NativeCampaignVideoMgr","Updating config, but waiting for video end to actually switch");
                    switchPending = true;
                  }
              }
            else
              {
                Log.d("NativeCampaignVideoMgr","Updating pending config (onVideosStateChange) - no video. Checking if can download");

                // The pending set has nothing to show yet, so one video is fetched;
                // ConfigSwitchListener then checks again and makes the switch once that video is
                // available.
                final String videoToDownload  = this.chooser.chooseVideoToDownload(buildConfigJson(pendingVideos));

                if (videoToDownload != null)
                  {
                    Log.d("NativeCampaignVideoMgr","Updating pending config (onVideosStateChange) - downloading video: " + videoToDownload);
                    final NativeCampaignItem item = findVideo(videoToDownload,pendingVideos);
                    final ConfigSwitchListener downloadCallback = new ConfigSwitchListener(this);
                    if(!item.loadVideo())
                      {
                        new Thread(new VideoDownloader(item, downloadCallback)).start();
                      }
                    else
                      {
                        downloadCallback.onDownloadComplete(true);
                      }
                  }
              }
          }
      }


    @Override
    public void onInstalledAppsUpdated()
      {
        // A change in installed apps can change which current video is eligible, so the current
        // config is refreshed.
        updateConfig(2);
      }

    /**
     * Computes readiness as "the chooser finds a video in the current set", stores it in wasReady,
     * and notifies the listener only on a false-to-true or true-to-false change. For example, two
     * calls in a row that both find a video cause at most one onVideoMgrReady(true).
     */
    public void updateReadyState()
      {
        final boolean prevReady = wasReady;

        this.wasReady = this.chooser.chooseAvailableVideo(buildConfigJson(currentVideos)) != null;

        Log.d("NativeCampaignVideoMgr","Updating current is ready. Was Ready:" + prevReady + " isReady:" + this.wasReady);

        if (!prevReady && this.wasReady)
          {
            Log.d("NativeCampaignVideoMgr","Updating current is ready: true");
            this.listener.onVideoMgrReady(true);
          }
        else if (prevReady && !this.wasReady)
          {
            Log.d("NativeCampaignVideoMgr","Updating current is ready: false");
            this.listener.onVideoMgrReady(false);
          }
      }




    /**
     * build JSON out of the currentConfig, parse config part of each object and merge timestamp and display count
     **/

    public JSONArray buildConfigJson(final Map videos)
      {
        // Each element is a copy of the item's config plus its click, display and lastSeen counts,
        // isInstalled (false when there is no bundleId or no Elephant) and existsOnDisk (videoPath
        // set).
        final JSONArray jsonConfig = new JSONArray();
        final HashSet videoIds;

        synchronized (this)
          {
            // Only the key copy is made under the lock; the items are then read without it, and a
            // key removed in the meantime just gives a null item, which is skipped.
            videoIds = new HashSet(videos.keySet());
          }

        for (final String id : (HashSet<String>)videoIds)
          {
            final NativeCampaignItem item = (NativeCampaignItem)videos.get(id);

            if (item != null)
              {
                JSONObject tmpSet = null;
                try
                  {
                    // The config is copied through its string form, so the added fields never
                    // change the item's own config.
                    tmpSet = new JSONObject(item.config.toString());
                    tmpSet.put("click", item.clickCount);
                    tmpSet.put("display", item.displayCount);
                    tmpSet.put("lastSeen", item.lastSeen);

                    if (item.bundleId != null)
                      {
                        if ((item.elephant != null) && item.elephant.isLocalApp(item.bundleId))
                          {
                            tmpSet.put("isInstalled", true);
                          }
                        else
                          {
                            tmpSet.put("isInstalled", false);
                          }
                      }
                    else
                      {
                        tmpSet.put("isInstalled", false);
                      }

                    tmpSet.put("existsOnDisk", (item.videoPath != null));
                  }
                catch (final JSONException e)
                  {
                    Log.e("NativeCampaignVideo", "failed to create json object. exception - " + e.getMessage());
                    tmpSet = null;
                  }
                jsonConfig.put(tmpSet);
              }
          }
        return jsonConfig;
      }



    /**
     * Returns videoId, path and localFile for a current video, or null when the id is null or
     * unknown. When the file is missing, path is absent (null values are dropped by put) and
     * location is left unchanged.
     */
    public JSONObject showVideo(String location, String id)
      {
        NativeCampaignItem item = findVideo(id, currentVideos);

        if (item != null)
          {
            JSONObject result = new JSONObject();

            try
              {
                result.put("videoId", id);

                if (item.videoPath == null)
                  {
                    Log.e("NativeCampaignVideo", "showLocation::show failed, video does not exists on disc");
                  }
                else
                  {
                    item.location = location;

                    if (item.location == null)
                      {
                        item.location = "NA";
                      }
                  }

                result.put("path", item.videoPath);

                if (item.isLocalFile)
                  {
                    result.put("localFile", true);
                  }
                else
                  {
                    result.put("localFile", false);
                  }
              }
            catch (JSONException e)
              {
                e.printStackTrace();
              }

            return result;
          }
        else
          {
            return null;
          }
      }


    /**
     * Looks the id up under the lock that guards the map swaps; logs and returns null for a null
     * or unknown id.
     */
    public NativeCampaignItem findVideo(String id, HashMap source)
      {
        NativeCampaignItem item;

        if (id == null)
          {
            return null;
          }

        synchronized (this)
          {
            item = (NativeCampaignItem)source.get(id);
          }

        if (item == null)
          {
            Log.e("NativeCampaignVideoMgr", "NativeCampaignVideoMgr::showLocation no configured video with id " + id);

            return null;
          }

        return item;
      }


  }
