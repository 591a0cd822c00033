/*
 * Compares config JSON objects by their "priority" integer, returning -1, 0 or 1 so that a smaller
 * value sorts first; a missing priority reads as 0.
 */
package com.caltavia.ttplugins.nativecampaign;

import java.util.Comparator;

import org.json.JSONObject;

public final class PriorityDescComparator implements Comparator
  {
    @Override
    public final int compare(Object o1, Object o2)
      {
        final JSONObject config1 = (JSONObject)o1;
        final JSONObject config2 = (JSONObject)o2;
        // For example, priorities 2 and 5 give -1, so 2 comes before 5 after Arrays.sort.
        final int priority1 = config1.optInt("priority");
        final int priority2 = config2.optInt("priority");

        if (priority1 < priority2)
          {
            return(-1);
          }
        else if (priority1 == priority2)
          {
            return(0);
          }

        return(1);
      }

  }
