/*
 * Opens a snapshot by its metadata once the coordinator's lookup task for that name has finished,
 * attaching OpenCompleteListener with the coordinator and the name.
 */
package com.caltavia.ttplugins.crossdevicepersistency;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class OpenByMetadataContinuation implements Continuation {
   public final SnapshotCoordinator coordinator;
   public final SnapshotsClient client;
   public final SnapshotMetadata metadata;
   public final String name;

   public OpenByMetadataContinuation(SnapshotCoordinator coordinator, SnapshotsClient client, SnapshotMetadata metadata, String name) {
      this.coordinator = coordinator;
      this.client = client;
      this.metadata = metadata;
      this.name = name;
   }

   /**
    * The lookup result is ignored; returning the open task lets callers add listeners to the open
    * itself.
    */
   public final Object then(Task task) {
      return this.client.open(this.metadata).addOnCompleteListener(new OpenCompleteListener(this.coordinator, this.name));
   }
}
