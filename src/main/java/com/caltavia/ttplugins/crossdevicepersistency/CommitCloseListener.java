/*
 * Runs when commitAndClose finishes, logs the snapshot name it was given and releases that name in
 * the coordinator.
 */
package com.caltavia.ttplugins.crossdevicepersistency;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class CommitCloseListener implements OnCompleteListener {
   public final CommitAndCloseContinuation commitTask;

   public CommitCloseListener(CommitAndCloseContinuation commitTask) {
      this.commitTask = commitTask;
   }

   public final void onComplete(Task task) {
      Log.d("SnapshotCoordinator", "CommitAndClose complete, closing " + this.commitTask.name);
      // Release happens on every completion, failed or not, because onComplete fires for both
      // outcomes.
      SnapshotCoordinator.release(this.commitTask.coordinator, this.commitTask.name);
   }
}
