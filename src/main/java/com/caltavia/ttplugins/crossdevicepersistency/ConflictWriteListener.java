package com.caltavia.ttplugins.crossdevicepersistency;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * After a write that followed a conflict, replays the result through the impl's activity-result
 * handling.
 */
public final class ConflictWriteListener implements OnCompleteListener {

	public final SnapshotOpenListener2 owner;
	public final Snapshot snapshot;

	public ConflictWriteListener(SnapshotOpenListener2 owner, Snapshot snapshot) {
		this.owner = owner;
		this.snapshot = snapshot;
	}

	public final void onComplete(Task task) {
		if(task.isSuccessful()) {
			Log.i("TTPCrossDevicePersistencyImpl", "Snaptshot saved after confclit!");
			// Feeds the same path a result activity would use, with resultCode -1
			// (Activity.RESULT_OK) and a frozen copy of the snapshot's metadata under "snapshotmeta".
			Intent intent = new Intent("");
			intent.putExtra("snapshotmeta", this.snapshot.getMetadata().freeze());
			OpenSnapshotContinuation2 continuation = this.owner.continuation;
			// The owner continuation's slot is passed as the request code.
			TTPCrossDevicePersistencyImpl.onActivityResult(continuation.impl, continuation.slot, -1, intent);
		} else {
			TTPCrossDevicePersistencyImpl.logFailure(this.owner.continuation.impl, task.getException(), "Write snapshot error");
		}

	}
}
