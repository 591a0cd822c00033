/*
 * Forwards activity results from the app life cycle hook to the static onActivityResult of the
 * persistency implementation it was built with, and returns that call's boolean unchanged.
 */
package com.caltavia.ttplugins.crossdevicepersistency;

import android.content.Intent;

import com.caltavia.ttplugins.core.interfaces.delegates.AppLifeCycleOptionalListener;

public final class ActivityResultListener extends AppLifeCycleOptionalListener {
   public final TTPCrossDevicePersistencyImpl impl;

   public ActivityResultListener(TTPCrossDevicePersistencyImpl impl) {
      this.impl = impl;
   }

   public final boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
      return TTPCrossDevicePersistencyImpl.onActivityResult(this.impl, requestCode, resultCode, intent);
   }
}
