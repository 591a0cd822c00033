/*
 * Logs a failed snapshot open through logFailure, choosing the message from the request's
 * useMetadata flag, so metadata opens and file name opens log different text.
 */
package com.caltavia.ttplugins.crossdevicepersistency;

import com.google.android.gms.tasks.OnFailureListener;

public final class OpenFailureListener implements OnFailureListener {
   public final OpenSnapshotContinuation request;

   public OpenFailureListener(OpenSnapshotContinuation request) {
      this.request = request;
   }

   public final void onFailure(Exception e) {
      TTPCrossDevicePersistencyImpl.logFailure(this.request.impl, e, this.request.useMetadata?"error opening metadata":"error opening filename");
   }
}
