/*
 * Handles the open step of a save. A failed open is logged. Otherwise the result goes through
 * processSnapshotOpenResult with request code 9004, and a returned snapshot is written by
 * writeSnapshot, whose outcome SnapshotSaveLogListener logs.
 */
package com.caltavia.ttplugins.crossdevicepersistency;

import android.util.Log;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class SnapshotWriteListener implements OnCompleteListener {
   public final TTPCrossDevicePersistencyImpl impl;

   public SnapshotWriteListener(TTPCrossDevicePersistencyImpl impl) {
      this.impl = impl;
   }

   public final void onComplete(Task task) {
      if(!task.isSuccessful()) {
         TTPCrossDevicePersistencyImpl.logFailure(this.impl, task.getException(), "There was a problem saving the snapshot!");
      } else {
         Snapshot snapshot = this.impl.processSnapshotOpenResult(9004, (SnapshotsClient.DataOrConflict)task.getResult());
         // A null snapshot ends the save here without writing.
         if(snapshot != null) {
            Log.d("TTPCrossDevicePersistencyImpl", "Writing data to snapshot: " + snapshot.getMetadata().getUniqueName());
            TTPCrossDevicePersistencyImpl.writeSnapshot(this.impl, snapshot).addOnCompleteListener(new SnapshotSaveLogListener());
         }
      }
   }
}
