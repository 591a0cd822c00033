/*
 * Finishes the reopen chain. A failed open is only logged. A successful one goes through the
 * impl's open-result handling for the originating request code, and any resolved snapshot clears
 * the pending-conflict flag and is written back, with ConflictWriteListener taking the write
 * outcome.
 */
package com.caltavia.ttplugins.crossdevicepersistency;

import android.util.Log;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Runs when an open started by ConflictReopenContinuation completes. The impl and request code are
 * reached through that continuation, so the result goes to the request code that started it.
 */
public final class ConflictReopenListener implements OnCompleteListener {

    public final ConflictReopenContinuation continuation;

    public ConflictReopenListener(ConflictReopenContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onComplete(Task task) {
        if (!task.isSuccessful()) {
            TTPCrossDevicePersistencyImpl.logFailure(this.continuation.impl, task.getException(), "There was a problem opening a file for resolving the conflict!");
            return;
        }

        // A null result leaves conflictPending set and writes nothing.
        Snapshot resolvedSnapshot = this.continuation.impl.processSnapshotOpenResult(this.continuation.requestCode, (SnapshotsClient.DataOrConflict) task.getResult());
        if (resolvedSnapshot != null) {
            // Cleared before the write starts, so it stays cleared even if the write later fails.
            this.continuation.impl.conflictPending = false;

            Log.d("TTPCrossDevicePersistencyImpl", "resolved snapshot conflict - snapshot is " + resolvedSnapshot + "\ncontent: " + TTPCrossDevicePersistencyImpl.readSnapshotJson(resolvedSnapshot));
            // ConflictWriteListener gets this listener and the snapshot it must report on.
            TTPCrossDevicePersistencyImpl.writeSnapshot(this.continuation.impl, resolvedSnapshot).addOnCompleteListener(new ConflictWriteListener(this, resolvedSnapshot));
        }
    }
}
