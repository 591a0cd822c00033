/*
 * Logs a failed wait for a snapshot file to close through the implementation's logFailure, passing
 * the exception and a fixed message; nothing else happens on failure.
 */
package com.caltavia.ttplugins.crossdevicepersistency;

import com.google.android.gms.tasks.OnFailureListener;

public final class CloseFailureListener implements OnFailureListener {
   public final TTPCrossDevicePersistencyImpl impl;

   public CloseFailureListener(TTPCrossDevicePersistencyImpl impl) {
      this.impl = impl;
   }

   public final void onFailure(Exception e) {
      TTPCrossDevicePersistencyImpl.logFailure(this.impl, e, "There was a problem waiting for the file to close!");
   }
}
