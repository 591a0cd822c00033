/*
 * Reacts to the end of a background video load for the pending config: if the pending set now has
 * a showable video, it tells the listener a new config is set, then either swaps pending into
 * current and refreshes readiness, or, while a video is showing, only raises the manager's
 * switchPending flag. A failed load changes nothing.
 */
package com.caltavia.ttplugins.nativecampaign;

import android.util.Log;

import java.util.HashMap;

public final class ConfigSwitchListener implements DownloadCallback
  {
    /**
     * Shared with the manager that created this callback; all state it changes (the two video
     * maps, switchPending) lives on that manager.
     */
    public final NativeCampaignVideoManager manager;


    public ConfigSwitchListener(final NativeCampaignVideoManager manager)
      {
        this.manager = manager;
      }


    @Override
    public void onDownloadComplete(final boolean success)
      {
        if (success)
          {
            // The chooser works on the enriched JSON from buildConfigJson, so a video only counts
            // as available once its videoPath is set and its app is not installed.
            final String availableVideoID = this.manager.chooser.chooseAvailableVideo(manager.buildConfigJson(manager.pendingVideos));

            Log.d("NativeCampaignVideoMgr","Updating pending config (onVideosStateChange) - available video: " + availableVideoID);

            if (availableVideoID != null)
              {
                Log.d("NativeCampaignVideoMgr","Updating pending config (onVideosStateChange) video was available");
                Log.d("NativeCampaignVideoMgr","Updating config");
                manager.listener.onNewConfigSet();

                if (!manager.isShowing)
                  {
                    Log.d("NativeCampaignVideoMgr","Updating config. Video not showing. updating is ready if needed.");
                    // Swapping the two maps makes the old current map the new pending one, which
                    // is then emptied, so pending starts fresh after every switch.
                    final HashMap temp = manager.currentVideos;
                    manager.currentVideos = manager.pendingVideos;
                    manager.pendingVideos = temp;
                    temp.clear();
                    // Must run after the swap, since readiness is computed from currentVideos.
                    manager.updateReadyState();
                  }
                else
                  {
                    Log.d("NativeCampaignVideoMgr","Updating config, but waiting for video end to actually switch");
                    manager.switchPending = true;
                  }
              }
          }
      }

  }
