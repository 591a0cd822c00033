/*
 * Runs when discardAndClose finishes, with or without success, then logs the snapshot's unique
 * name and releases it in the coordinator.
 */
package com.caltavia.ttplugins.crossdevicepersistency;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class SnapshotCloseListener implements OnCompleteListener {
   public final DiscardAndCloseContinuation continuation;

   public SnapshotCloseListener(DiscardAndCloseContinuation continuation) {
      this.continuation = continuation;
   }

   public final void onComplete(Task task) {
      Log.d("SnapshotCoordinator", "Closed " + this.continuation.snapshot.getMetadata().getUniqueName());
      // The name is read again from the snapshot's metadata; it is not stored on the continuation.
      SnapshotCoordinator.release(this.continuation.coordinator, this.continuation.snapshot.getMetadata().getUniqueName());
   }
}
