/*
 * Opens a snapshot by file name after the coordinator's lookup task, passing true to open so the
 * snapshots API creates the snapshot when none exists.
 */
package com.caltavia.ttplugins.crossdevicepersistency;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class OpenByNameContinuation implements Continuation {
   public final SnapshotCoordinator coordinator;
   public final SnapshotsClient client;
   public final String name;

   public OpenByNameContinuation(SnapshotCoordinator coordinator, SnapshotsClient client, String name) {
      this.coordinator = coordinator;
      this.client = client;
      this.name = name;
   }

   /**
    * The lookup result is ignored; the open task is returned with the completion listener
    * attached.
    */
   public final Object then(Task task) {
      return this.client.open(this.name, true).addOnCompleteListener(new OpenCompleteListener(this.coordinator, this.name));
   }
}
