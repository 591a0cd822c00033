package com.caltavia.ttplugins.nativecampaign.android;

import android.util.Log;

import com.caltavia.ttplugins.nativecampaign.VideoEventListener;

/**
 * Video events of a plain Android host, which has no Unity side to tell: they go to the log.
 */
public final class AndroidVideoEventListener implements VideoEventListener
  {
    @Override
    public void onVideoStart()
      {
        Log.d("NativeCampaignImpl", "onVideoStart");
      }

    @Override
    public void onVideoEnd()
      {
        Log.d("NativeCampaignImpl", "onVideoEnd");
      }

    @Override
    public void onVideoError()
      {
        Log.d("NativeCampaignImpl", "onVideoError");
      }
  }
