/*
 * Holds a latch and two fixed statuses, SUCCESS for SuccessResult and CANCELED for FailedResult,
 * which each read back through its getStatus method.
 */
package com.caltavia.ttplugins.crossdevicepersistency;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.CountDownLatch;

public final class ResultHolder {
   public final Status successStatus = new Status(CommonStatusCodes.SUCCESS);
   public final Status failureStatus = new Status(CommonStatusCodes.CANCELED);
   public final CountDownLatch latch;

   public ResultHolder(CountDownLatch latch) {
      this.latch = latch;
   }

}
