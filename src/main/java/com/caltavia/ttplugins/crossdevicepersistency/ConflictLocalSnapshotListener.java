package com.caltavia.ttplugins.crossdevicepersistency;

import android.content.DialogInterface;

import com.caltavia.ttplugins.core.interfaces.CrossDevicePersistency;
import com.google.android.gms.games.snapshot.Snapshot;

/**
 * Dialog button that answers a specific conflict with the local copy, passing along the request
 * code, conflict id and snapshot.
 */
public final class ConflictLocalSnapshotListener implements DialogInterface.OnClickListener {
   public final TTPCrossDevicePersistencyImpl impl;
   public final int requestCode;
   public final String conflictId;
   public final Snapshot snapshot;

   public ConflictLocalSnapshotListener(TTPCrossDevicePersistencyImpl impl, int requestCode, String conflictId, Snapshot snapshot) {
      this.impl = impl;
      this.requestCode = requestCode;
      this.conflictId = conflictId;
      this.snapshot = snapshot;
   }

   /**
    * The button index is ignored; this listener always answers LOCAL.
    */
   public final void onClick(DialogInterface dialog, int which) {
      this.impl.applyUserChoice(this.requestCode, this.conflictId, this.snapshot, CrossDevicePersistency.ConflictResolutionResponse.LOCAL);
   }
}
