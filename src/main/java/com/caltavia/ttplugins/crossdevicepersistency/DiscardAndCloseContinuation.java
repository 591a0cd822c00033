/*
 * Discards and closes a snapshot after a preceding task, such as the coordinator's markClosing,
 * and attaches SnapshotCloseListener so the snapshot's unique name is released when the close
 * completes.
 */
package com.caltavia.ttplugins.crossdevicepersistency;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class DiscardAndCloseContinuation implements Continuation {
   public final SnapshotCoordinator coordinator;
   public final SnapshotsClient client;
   public final Snapshot snapshot;

   public DiscardAndCloseContinuation(SnapshotCoordinator coordinator, SnapshotsClient client, Snapshot snapshot) {
      this.coordinator = coordinator;
      this.client = client;
      this.snapshot = snapshot;
   }

   /**
    * The incoming task is ignored; the discardAndClose task is returned so the chain continues on
    * it.
    */
   public final Object then(Task task) {
      return this.client.discardAndClose(this.snapshot).addOnCompleteListener(new SnapshotCloseListener(this));
   }
}
