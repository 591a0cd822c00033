/*
 * Result whose status is the holder's SUCCESS status, used once the latch wait ends without
 * interruption.
 */
package com.caltavia.ttplugins.crossdevicepersistency;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class SuccessResult implements Result {
	public final ResultHolder holder;

	public SuccessResult(ResultHolder holder) {
		this.holder = holder;
	}

	public final Status getStatus() {
		return this.holder.successStatus;
	}
}
