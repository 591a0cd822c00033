/*
 * Result whose status is the holder's CANCELED status, used when the wait on the latch is
 * interrupted.
 */
package com.caltavia.ttplugins.crossdevicepersistency;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class FailedResult implements Result {
	public final ResultHolder holder;

	public FailedResult(ResultHolder holder) {
		this.holder = holder;
	}

	public final Status getStatus() {
		return this.holder.failureStatus;
	}
}
