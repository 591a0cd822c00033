package com.caltavia.ttplugins.crossdevicepersistency;

import com.google.android.gms.games.snapshot.Snapshot;

import org.json.JSONObject;

/**
 * Mutable state carried through a save or load; version starts at 1 and requestCode at the int
 * default 0.
 */
public final class OperationState {
   public int version;
   public JSONObject data;
   public Snapshot snapshot;
   public Snapshot conflictSnapshot;
   public String conflictId;
   public int requestCode;

   public OperationState() {
      this.version = 1;
      this.data = null;
      this.snapshot = null;
      this.conflictSnapshot = null;
      this.conflictId = null;
   }
}
