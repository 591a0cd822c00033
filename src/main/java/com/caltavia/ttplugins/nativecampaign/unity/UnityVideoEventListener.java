/*
 * Forwards each video callback to Unity through the messenger given at construction. Each event
 * uses its own fixed message name (start, end or error) and an empty string as the body, so the
 * Unity side tells the events apart by name alone.
 */
package com.caltavia.ttplugins.nativecampaign.unity;

import com.caltavia.ttplugins.core.interfaces.internal.TTPUnityMessenger;
import com.caltavia.ttplugins.nativecampaign.VideoEventListener;

/**
 * Sends the video events to Unity as messages with an empty body.
 */
public final class UnityVideoEventListener implements VideoEventListener
  {
    public final TTPUnityMessenger messenger;

    public UnityVideoEventListener(final TTPUnityMessenger messenger)
      {
        this.messenger = messenger;
      }

    @Override
    public void onVideoStart()
      {
        messenger.unitySendMessage("OnNativeCampaignVideoStart", "");
      }

    @Override
    public void onVideoEnd()
      {
        messenger.unitySendMessage("OnNativeCampaignVideoEnd", "");
      }

    @Override
    public void onVideoError()
      {
        messenger.unitySendMessage("OnNativeCampaignVideoError", "");
      }
  }
