/*
 * Handles a loaded list of snapshot metadata. The first entry is opened through the implementation
 * and its result handed to ConflictResolvedListener. Later entries are only logged, and the buffer
 * is released once the loop ends.
 */
package com.caltavia.ttplugins.crossdevicepersistency;

import android.util.Log;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Iterator;

public final class SnapshotListLoadListener implements OnSuccessListener {
   public final TTPCrossDevicePersistencyImpl impl;

   public SnapshotListLoadListener(TTPCrossDevicePersistencyImpl impl) {
      this.impl = impl;
   }

   public final void onSuccess(Object result) {
      AnnotatedData data = (AnnotatedData)result;
      SnapshotMetadataBuffer snapshotBuffer = (SnapshotMetadataBuffer)data.get();
      int found = 0;
      Iterator iterator = snapshotBuffer.iterator();

      // Only the first snapshot is opened; any further ones are just logged
      while(iterator.hasNext()) {
         SnapshotMetadata snapMeta = (SnapshotMetadata)iterator.next();
         // found acts as a flag: it is 0 until the first entry is opened, then 1.
         if(found == 0) {
            Log.d("TTPCrossDevicePersistencyImpl", "Snapshot name :" + snapMeta.getUniqueName());
            this.impl.openSnapshot(snapMeta).addOnSuccessListener(new ConflictResolvedListener(this.impl));
            found = 1;
         } else {
            Log.d("TTPCrossDevicePersistencyImpl", "More than one snapshot!!! " + snapMeta.getUniqueName());
         }
      }
      // An empty buffer opens nothing, but it is still released here.
      snapshotBuffer.release();

   }
}
