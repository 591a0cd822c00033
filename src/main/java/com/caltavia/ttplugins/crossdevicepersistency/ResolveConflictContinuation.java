/*
 * Resolves a snapshot conflict after a preceding task by calling resolveConflict with the conflict
 * id and the chosen snapshot, then attaches ConflictCompleteListener, which receives this
 * continuation and so its filename and coordinator.
 */
package com.caltavia.ttplugins.crossdevicepersistency;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class ResolveConflictContinuation implements Continuation {
   public final SnapshotCoordinator coordinator;
   public final SnapshotsClient client;
   public final String conflictId;
   public final Snapshot snapshot;
   public final String filename;

   public ResolveConflictContinuation(SnapshotCoordinator coordinator, SnapshotsClient client, String conflictId, Snapshot snapshot, String filename) {
      this.coordinator = coordinator;
      this.client = client;
      this.conflictId = conflictId;
      this.snapshot = snapshot;
      this.filename = filename;
   }

   /**
    * The preceding task's result is ignored; the resolveConflict task is returned so the chain
    * continues on it.
    */
   public final Object then(Task task) {
      return this.client.resolveConflict(this.conflictId, this.snapshot).addOnCompleteListener(new ConflictCompleteListener(this));
   }
}
