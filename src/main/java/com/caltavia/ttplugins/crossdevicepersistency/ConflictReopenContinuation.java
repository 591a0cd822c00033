/*
 * Reopens the snapshot from a finished open, so ResolveConflictContinuation gets both the first
 * result's snapshot and a fresh open of the same unique name. The completion listener reads impl
 * and requestCode back from this object.
 */
package com.caltavia.ttplugins.crossdevicepersistency;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/**
 * Takes the data snapshot from an open result and opens it again by unique name through
 * SnapshotCoordinator. ResolveConflictContinuation then resolves it, and ConflictReopenListener
 * handles the outcome.
 */
public final class ConflictReopenContinuation implements Continuation {

    public final TTPCrossDevicePersistencyImpl impl;
    public final String conflictId;
    /**
     * ConflictReopenListener reads this, not this class, to route the outcome to the caller's
     * request.
     */
    public final int requestCode;

    public ConflictReopenContinuation(TTPCrossDevicePersistencyImpl impl, String conflictId, int requestCode) {
        this.impl = impl;
        this.conflictId = conflictId;
        this.requestCode = requestCode;
    }

    @Override
    public final Object then(Task task) {
        SnapshotCoordinator snapshotCoordinator = SnapshotCoordinator.INSTANCE;
        SnapshotsClient snapshotsClient = this.impl.snapshotsClient;
        // Assumes the first open succeeded with data: a failed task makes getResult throw, and a
        // conflict result carries no data.
        Snapshot snapshot = (Snapshot) ((SnapshotsClient.DataOrConflict) task.getResult()).getData();
        String uniqueName = snapshot.getMetadata().getUniqueName();
        return snapshotCoordinator.openByUniqueName(uniqueName).continueWithTask(new ResolveConflictContinuation(snapshotCoordinator, snapshotsClient, this.conflictId, snapshot, uniqueName)).addOnCompleteListener(new ConflictReopenListener(this));
    }
}
