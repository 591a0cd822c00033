/*
 * Commits and closes a snapshot once a preceding task finishes, then hands itself to
 * CommitCloseListener so the coordinator can release the snapshot name when the commit ends.
 */
package com.caltavia.ttplugins.crossdevicepersistency;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class CommitAndCloseContinuation implements Continuation {
   public final SnapshotCoordinator coordinator;
   public final SnapshotsClient client;
   public final Snapshot snapshot;
   public final SnapshotMetadataChange change;
   public final String name;

   public CommitAndCloseContinuation(SnapshotCoordinator coordinator, SnapshotsClient client, Snapshot snapshot, SnapshotMetadataChange change, String name) {
      this.coordinator = coordinator;
      this.client = client;
      this.snapshot = snapshot;
      this.change = change;
      this.name = name;
   }

   /**
    * The preceding task's result is ignored; the returned task is the commitAndClose task with the
    * release listener attached, so a chained caller waits on the commit itself.
    */
   public final Object then(Task task) {
      return this.client.commitAndClose(this.snapshot, this.change).addOnCompleteListener(new CommitCloseListener(this));
   }
}
