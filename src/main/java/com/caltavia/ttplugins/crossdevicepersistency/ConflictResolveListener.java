package com.caltavia.ttplugins.crossdevicepersistency;

import android.util.Log;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Handles a conflict-resolving open for one request code. Failures are logged and conflictPending is
 * left alone. A non-null resolved snapshot clears conflictPending and is written back.
 */
public final class ConflictResolveListener implements OnCompleteListener {

    public final TTPCrossDevicePersistencyImpl impl;
    public final int requestCode;

    public ConflictResolveListener(TTPCrossDevicePersistencyImpl impl, int requestCode) {
        this.impl = impl;
        this.requestCode = requestCode;
    }

    @Override
    public final void onComplete(Task task) {
        if (!task.isSuccessful()) {
            TTPCrossDevicePersistencyImpl.logFailure(this.impl, task.getException(), "There was a problem opening a file for resolving the conflict!");
            return;
        }

        Snapshot resolvedSnapshot = this.impl.processSnapshotOpenResult(this.requestCode, (SnapshotsClient.DataOrConflict) task.getResult());
        // When processSnapshotOpenResult gives null, conflictPending stays set and nothing is written.
        if (resolvedSnapshot != null) {
            this.impl.conflictPending = false;

            Log.d("TTPCrossDevicePersistencyImpl", "resolved snapshot conflict - snapshot is " + resolvedSnapshot + "\ncontent: " + TTPCrossDevicePersistencyImpl.readSnapshotJson(resolvedSnapshot).toString());
            TTPCrossDevicePersistencyImpl.writeSnapshot(this.impl, resolvedSnapshot).addOnCompleteListener(new WriteResultListener(this, resolvedSnapshot));
        }
    }
}
