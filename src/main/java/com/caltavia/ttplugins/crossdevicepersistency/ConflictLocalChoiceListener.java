/*
 * Dialog button handler that answers a pending conflict with the local copy by calling
 * applyResolution with LOCAL; the clicked dialog and the button index are ignored.
 */
package com.caltavia.ttplugins.crossdevicepersistency;

import android.content.DialogInterface;

import com.caltavia.ttplugins.core.interfaces.CrossDevicePersistency;

public final class ConflictLocalChoiceListener implements DialogInterface.OnClickListener {
   public final TTPCrossDevicePersistencyImpl impl;

   public ConflictLocalChoiceListener(TTPCrossDevicePersistencyImpl impl) {
      this.impl = impl;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.impl.applyResolution(CrossDevicePersistency.ConflictResolutionResponse.LOCAL);
   }
}
