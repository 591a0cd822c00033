package com.caltavia.ttplugins.social;

import android.content.Intent;

import com.caltavia.ttplugins.core.interfaces.delegates.AppLifeCycleOptionalListener;

/**
 * Lifecycle hook that takes the results of the achievements and leaderboard views, which need no
 * handling.
 */
public final class AppLifeCycleListener extends AppLifeCycleOptionalListener {
   public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
      return requestCode == ShowAchievementsSuccessListener.RC_ACHIEVEMENT_UI
              || requestCode == ShowLeaderboardSuccessListener.RC_LEADERBOARD_UI;
   }
}
