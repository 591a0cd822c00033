/*
 * Callback from the video manager to its owner about config switches and readiness changes.
 */
package com.caltavia.ttplugins.nativecampaign;

public interface NativeCampaignListener
  {
    /**
     * Called each time a new config with a showable video is taken up, whether it is applied at
     * once or deferred.
     */
    void onNewConfigSet();
    /**
     * Called only when readiness flips, with the new value.
     */
    void onVideoMgrReady(boolean isReady);

  }
