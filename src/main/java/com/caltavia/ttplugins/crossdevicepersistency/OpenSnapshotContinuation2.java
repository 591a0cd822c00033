package com.caltavia.ttplugins.crossdevicepersistency;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/**
 * Takes the data snapshot from an open result and opens it again by unique name through
 * SnapshotCoordinator. ResolveConflictContinuation then resolves it, and SnapshotOpenListener2
 * handles the outcome.
 */
public final class OpenSnapshotContinuation2 implements Continuation {

    public final TTPCrossDevicePersistencyImpl impl;
    public final String fileName;
    public final int slot;

    public OpenSnapshotContinuation2(TTPCrossDevicePersistencyImpl impl, String fileName, int slot) {
        this.impl = impl;
        this.fileName = fileName;
        this.slot = slot;
    }

    @Override
    public final Object then(Task task) {
        SnapshotCoordinator snapshotCoordinator = SnapshotCoordinator.INSTANCE;
        SnapshotsClient snapshotsClient = this.impl.snapshotsClient;
        String fileName = this.fileName;
        // Only the data side of the result is read here.
        Snapshot snapshot = (Snapshot) ((SnapshotsClient.DataOrConflict) task.getResult()).getData();
        snapshotCoordinator.getClass();
        String uniqueName = snapshot.getMetadata().getUniqueName();
        // The returned task is the whole open-and-resolve chain, with the listener already
        // attached.
        return snapshotCoordinator.openByUniqueName(uniqueName).continueWithTask(new ResolveConflictContinuation(snapshotCoordinator, snapshotsClient, fileName, snapshot, uniqueName)).addOnCompleteListener(new SnapshotOpenListener2(this));
    }
}
