package com.caltavia.ttplugins.core.interfaces;

import org.json.JSONArray;

/**
 * Optional hook of a health-events module this project does not hold; nothing here creates one.
 */
public interface TTPIHealthEventsManager {
   void setRvKey(String rvKey);

   void setRVWaterfall(JSONArray waterfall);
}
