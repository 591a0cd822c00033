/*
 * Reports the write of a conflict-resolved snapshot. Success becomes a synthetic activity result
 * for the resolver's request code, and failure is only logged.
 */
package com.caltavia.ttplugins.crossdevicepersistency;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class WriteResultListener implements OnCompleteListener {

    public final ConflictResolveListener resolver;
    public final Snapshot snapshot;

    public WriteResultListener(ConflictResolveListener resolver, Snapshot snapshot) {
        this.resolver = resolver;
        this.snapshot = snapshot;
    }

    @Override
    public final void onComplete(Task task) {
        if (task.isSuccessful()) {
            Log.i("TTPCrossDevicePersistencyImpl", "Snaptshot saved after confclit!");

            Intent data = new Intent("");
            // freeze() keeps a stable copy of the metadata for the result, apart from the snapshot
            // itself.
            data.putExtra("snapshotmeta", this.snapshot.getMetadata().freeze());
            TTPCrossDevicePersistencyImpl.onActivityResult(this.resolver.impl, this.resolver.requestCode, Activity.RESULT_OK, data);
        } else {
            // No result reaches the request code in this case.
            TTPCrossDevicePersistencyImpl.logFailure(this.resolver.impl, task.getException(), "Write snapshot error");
        }
    }
}
