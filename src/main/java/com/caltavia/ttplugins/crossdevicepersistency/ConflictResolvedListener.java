/*
 * Handles a successful snapshot open. The result goes through processSnapshotOpenResult with
 * request code 9005, and a returned snapshot is applied to the implementation, then discarded and
 * closed through the shared coordinator.
 */
package com.caltavia.ttplugins.crossdevicepersistency;

import android.util.Log;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;

public final class ConflictResolvedListener implements OnSuccessListener {
   public final TTPCrossDevicePersistencyImpl impl;

   public ConflictResolvedListener(TTPCrossDevicePersistencyImpl impl) {
      this.impl = impl;
   }

   public final void onSuccess(Object result) {
      // A null return means the conflict is left for the user, so nothing is applied or closed
      // here.
      Snapshot snapshot = this.impl.processSnapshotOpenResult(9005, (SnapshotsClient.DataOrConflict) result);
      if (snapshot == null) {
         Log.w("TTPCrossDevicePersistencyImpl", "Conflict was not resolved automatically, waiting for user to resolve.");
         return;
      }
      try {
         TTPCrossDevicePersistencyImpl.applySnapshot(this.impl, snapshot);
         Log.i("TTPCrossDevicePersistencyImpl", "Snapshot loaded.");
      } catch (IOException e) {
         Log.e("TTPCrossDevicePersistencyImpl", "Error while reading snapshot contents: " + e.getMessage());
      }
      // The snapshot has been read, so it is discarded and closed
      SnapshotCoordinator coordinator = SnapshotCoordinator.INSTANCE;
      SnapshotsClient client = this.impl.snapshotsClient;
      // The discard is chained on the coordinator's markClosing task for the snapshot's unique
      // name, and any failure in that chain goes to DiscardFailureListener.
      coordinator.markClosing(snapshot.getMetadata().getUniqueName())
            .continueWithTask(new DiscardAndCloseContinuation(coordinator, client, snapshot))
            .addOnFailureListener(new DiscardFailureListener(this));
   }
}
