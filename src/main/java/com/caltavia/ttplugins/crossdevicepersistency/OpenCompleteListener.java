package com.caltavia.ttplugins.crossdevicepersistency;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Records the outcome of an open in the coordinator: the snapshot is open, or, when the open
 * failed, closed again.
 */
public final class OpenCompleteListener implements OnCompleteListener {
   public final SnapshotCoordinator coordinator;
   public final String name;

   public OpenCompleteListener(SnapshotCoordinator coordinator, String name) {
      this.coordinator = coordinator;
      this.name = name;
   }

   public final void onComplete(Task task) {
      if (task.isSuccessful()) {
         this.coordinator.markOpen(this.name);
      } else {
         Log.d("SnapshotCoordinator", "Open failed, closing " + this.name);
         SnapshotCoordinator.markClosed(this.coordinator, this.name);
      }
   }
}
