package com.caltavia.ttplugins.crossdevicepersistency;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Helper class that handles the completion of resolving a conflict
 */
public final class ConflictCompleteListener implements OnCompleteListener {

    public final ResolveConflictContinuation resolver;


    public ConflictCompleteListener(ResolveConflictContinuation resolveConflictContinuation) {
        resolver = resolveConflictContinuation;
    }

    @Override
    public final void onComplete(final Task  task) {
        // Only failures are handled: the snapshot is marked closed so the coordinator's record for
        // that unique name leaves the resolving state.
        if (!task.isSuccessful()) {
            //  If resolving the conflict failed, mark the snapshot closed
            SnapshotCoordinator.markClosed(resolver.coordinator, resolver.filename);
        }
    }
}
