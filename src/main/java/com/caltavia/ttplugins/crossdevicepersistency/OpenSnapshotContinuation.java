/*
 * Chooses how to open a snapshot after a preceding task: by metadata, keyed on the metadata's
 * unique name, or by file name. Each path first waits on the shared coordinator's lookup task for
 * that name, then runs the matching open continuation. Any failure is logged by
 * OpenFailureListener.
 */
package com.caltavia.ttplugins.crossdevicepersistency;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class OpenSnapshotContinuation implements Continuation {
   public final TTPCrossDevicePersistencyImpl impl;
   public final boolean useMetadata;
   public final SnapshotMetadata metadata;
   public final String filename;

   public OpenSnapshotContinuation(TTPCrossDevicePersistencyImpl impl, boolean useMetadata, SnapshotMetadata metadata, String filename) {
      this.impl = impl;
      this.useMetadata = useMetadata;
      this.metadata = metadata;
      this.filename = filename;
   }

   public final Object then(Task task) {
      Task openTask;
      // With useMetadata set, metadata must be non-null because its unique name is read, and the
      // filename field is not read.
      if (this.useMetadata) {
         SnapshotCoordinator coordinator = SnapshotCoordinator.INSTANCE;
         SnapshotsClient client = this.impl.snapshotsClient;
         String uniqueName = this.metadata.getUniqueName();
         openTask = coordinator.lookup(uniqueName).continueWithTask(new OpenByMetadataContinuation(coordinator, client, this.metadata, uniqueName));
      } else {
         SnapshotCoordinator coordinator = SnapshotCoordinator.INSTANCE;
         SnapshotsClient client = this.impl.snapshotsClient;
         openTask = coordinator.lookup(this.filename).continueWithTask(new OpenByNameContinuation(coordinator, client, this.filename));
      }
      // The failure listener sits on the outer task, so a failed lookup or open is logged on
      // either path.
      return openTask.addOnFailureListener(new OpenFailureListener(this));
   }
}
