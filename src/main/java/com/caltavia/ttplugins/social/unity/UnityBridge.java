package com.caltavia.ttplugins.social.unity;

import com.caltavia.ttplugins.core.interfaces.internal.TTPUnityMessenger;

/**
 * Holds the messenger that TTPSocial sends its Unity messages through.
 */
public final class UnityBridge {
   public final TTPUnityMessenger messenger;

   public UnityBridge(TTPUnityMessenger messenger) {
      this.messenger = messenger;
   }
}
