/*
 * Logs whether a snapshot write task succeeded or failed, both at info level; the failure's
 * exception is neither read nor logged.
 */
package com.caltavia.ttplugins.crossdevicepersistency;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class SnapshotSaveLogListener implements OnCompleteListener {

   public final void onComplete(Task task) {
      if(task.isSuccessful()) {
         Log.i("TTPCrossDevicePersistencyImpl", "Snapshot saved!");
      } else {
         Log.i("TTPCrossDevicePersistencyImpl", "Write snapshot error");
      }

   }
}
