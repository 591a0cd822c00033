package com.caltavia.ttplugins.social;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One achievement of the "social" configuration. currentSteps starts at 0; the load after
 * sign-in sets it from the server for incremental achievements.
 */
public final class Achievement {
   public final String gameId;
   public final String googleId;
   public final String description;
   public final boolean isIncremental;
   public final int totalSteps;
   public int currentSteps;

   public Achievement(JSONObject json) throws JSONException {
      this.gameId = json.getString("gameId");
      this.googleId = json.getString("googleId");
      this.description = json.optString("description");
      this.isIncremental = json.optBoolean("isIncremental");
      this.totalSteps = json.optInt("totalSteps");
      this.currentSteps = 0;
   }
}
