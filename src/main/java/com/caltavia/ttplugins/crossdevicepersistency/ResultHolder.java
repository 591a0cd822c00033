package com.caltavia.ttplugins.crossdevicepersistency;

import com.google.android.gms.common.api.Status;

import java.util.concurrent.CountDownLatch;

/**
 * Each holder creates its own success and failure Status objects; latch may be null.
 */
public final class ResultHolder {
   public final Status successStatus = new Status(0);
   public final Status failureStatus = new Status(16);
   public final CountDownLatch latch;

   public ResultHolder(CountDownLatch latch) {
      this.latch = latch;
   }

}
