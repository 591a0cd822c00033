/*
 * Callback contract for video playback: start, end and error.
 */
package com.caltavia.ttplugins.nativecampaign;

public interface VideoEventListener
  {
    void onVideoStart();

    void onVideoEnd();

    void onVideoError();
  }
