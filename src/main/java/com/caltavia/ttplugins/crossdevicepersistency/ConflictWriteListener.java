package com.caltavia.ttplugins.crossdevicepersistency;

import android.app.Activity;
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

	public final ConflictReopenListener owner;
	public final Snapshot snapshot;

	public ConflictWriteListener(ConflictReopenListener owner, Snapshot snapshot) {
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
			ConflictReopenContinuation continuation = this.owner.continuation;
			// The owner continuation's request code is passed on.
			TTPCrossDevicePersistencyImpl.onActivityResult(continuation.impl, continuation.requestCode, Activity.RESULT_OK, intent);
		} else {
			TTPCrossDevicePersistencyImpl.logFailure(this.owner.continuation.impl, task.getException(), "Write snapshot error");
		}

	}
}
