/*
 * Turns store change callbacks into JSON text messages for Unity. Keys are joined with semicolons
 * and sent as OnCDPStoreChange together with the numeric reason, or as OnCDPUpdate with the keys
 * alone.
 */
package com.caltavia.ttplugins.crossdevicepersistency;

import android.util.Log;

import com.caltavia.ttplugins.core.interfaces.CrossDevicePersistency;
import com.caltavia.ttplugins.core.interfaces.internal.TTPUnityMessenger;

public final class UnityStoreListener implements CrossDevicePersistency.Listener {
   private static final String TAG = "TTPUnityCDPListener";
   public final TTPUnityMessenger messenger;

   public UnityStoreListener(TTPUnityMessenger messenger) {
      this.messenger = messenger;
   }

   public final void onStoreChangeReasonKey(String[] keys, long reason) {
      StringBuilder builder = new StringBuilder();

      for(String key : keys) {
         builder.append(key).append(";");
      }

      String joinedKeys = builder.toString();
      // Drops the trailing separator, so for keys a and b the text a;b; becomes a;b. An empty
      // array gives an empty string because the end index is clamped to 0.
      joinedKeys = joinedKeys.substring(0, Math.max(0, joinedKeys.length() - 1));
      Log.d(TAG, "onStoreChangeReasonKey " + reason + " keys: " + joinedKeys);
      // For reason 2 and keys a and b, the message is { "reason":2, "keysChanged":"a;b"}.
      String message = "{ \"reason\":" + reason + ", \"keysChanged\":\"" + joinedKeys + "\"}";
      this.messenger.unitySendMessage("OnCDPStoreChange", message);
   }

   public final void onUpdate(String[] keys) {
      StringBuilder builder = new StringBuilder();

      for(String key : keys) {
         builder.append(key).append(";");
      }

      String joinedKeys = builder.toString();
      // Same trimming as above; only the joined keys are sent, with no reason field.
      joinedKeys = joinedKeys.substring(0, Math.max(0, joinedKeys.length() - 1));
      String message = "{\"keysChanged\":\"" + joinedKeys + "\"}";
      this.messenger.unitySendMessage("OnCDPUpdate", message);
   }
}
