/*
 * Dialog button handler that answers a pending conflict with the remote copy by calling
 * applyResolution with REMOTE; the clicked dialog and the button index are ignored.
 */
package com.caltavia.ttplugins.crossdevicepersistency;

import android.content.DialogInterface;

import com.caltavia.ttplugins.core.interfaces.CrossDevicePersistency;

public final class ConflictRemoteChoiceListener implements DialogInterface.OnClickListener {
   public final TTPCrossDevicePersistencyImpl impl;

   public ConflictRemoteChoiceListener(TTPCrossDevicePersistencyImpl impl) {
      this.impl = impl;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.impl.applyResolution(CrossDevicePersistency.ConflictResolutionResponse.REMOTE);
   }
}
