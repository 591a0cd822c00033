/*
 * Background task that waits on a CountDownLatch, then completes a TaskCompletionSource with a
 * success result, or with a canceled-status result if the wait is interrupted.
 */
package com.caltavia.ttplugins.crossdevicepersistency;

import android.os.AsyncTask;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.CountDownLatch;

public final class LatchAwaitTask extends AsyncTask<Void, Void, Void> {
	public final CountDownLatch latch;
	public final TaskCompletionSource<Result> source;

	public LatchAwaitTask(SnapshotCoordinator coordinator, CountDownLatch latch, TaskCompletionSource<Result> source) {
		this.latch = latch;
		this.source = source;
	}

	public final Void doInBackground(Void... params) {
		ResultHolder holder = new ResultHolder(this.latch);
		// A null latch skips the wait and completes with success at once.
		if (holder.latch != null) {
			try {
				holder.latch.await();
			} catch (InterruptedException e) {
				this.source.setResult(new FailedResult(holder));
				return null;
			}
		}
		this.source.setResult(new SuccessResult(holder));
		return null;
	}
}
