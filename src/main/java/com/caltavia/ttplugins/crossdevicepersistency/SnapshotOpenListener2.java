package com.caltavia.ttplugins.crossdevicepersistency;

import android.util.Log;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Runs when an open started by OpenSnapshotContinuation2 completes. The impl and slot are reached
 * through that continuation, so the result lands in the slot that started it.
 */
public final class SnapshotOpenListener2 implements OnCompleteListener {

    public final OpenSnapshotContinuation2 continuation;

    public SnapshotOpenListener2(OpenSnapshotContinuation2 continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onComplete(Task task) {
        // On failure the error is only logged. conflictPending keeps its value and nothing is
        // written.
        if (!task.isSuccessful()) {
            TTPCrossDevicePersistencyImpl.logFailure(this.continuation.impl, task.getException(), "There was a problem opening a file for resolving the conflict!");
            return;
        }

        Snapshot resolvedSnapshot = this.continuation.impl.processSnapshotOpenResult(this.continuation.slot, (SnapshotsClient.DataOrConflict) task.getResult());
        // A null result leaves conflictPending set and starts no write.
        if (resolvedSnapshot != null) {
            this.continuation.impl.conflictPending = false;

            Log.d("TTPCrossDevicePersistencyImpl", "resolved snapshot conflict - snapshot is " + resolvedSnapshot + "\ncontent: " + TTPCrossDevicePersistencyImpl.readSnapshotJson(resolvedSnapshot));
            TTPCrossDevicePersistencyImpl.writeSnapshot(this.continuation.impl, resolvedSnapshot).addOnCompleteListener(new ConflictWriteListener(this, resolvedSnapshot));
        }
    }
}
