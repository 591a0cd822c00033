/*
 * Builds one leaderboard entry from JSON: getString throws JSONException when gameId or googleId
 * is missing, so both are required.
 */
package com.caltavia.ttplugins.social;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One leaderboard of the "social" configuration.
 */
public final class Leaderboard {
   public final String gameId;
   public final String googleId;

   public Leaderboard(JSONObject json) throws JSONException {
      this.gameId = json.getString("gameId");
      this.googleId = json.getString("googleId");
   }
}
