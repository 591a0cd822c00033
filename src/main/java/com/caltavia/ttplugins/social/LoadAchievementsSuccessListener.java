/*
 * Success callback of the achievement load. It works directly on TTPSocial's shared state: the
 * achievementsByGoogleId map, the Unity bridge, both show-after-sign-in flags and
 * pendingLeaderboardId.
 */
package com.caltavia.ttplugins.social;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Ends a sign-in: takes each incremental achievement's current steps from the server, tells Unity
 * the sign-in succeeded and shows the views asked for before it.
 */
public final class LoadAchievementsSuccessListener implements OnSuccessListener<AnnotatedData<AchievementBuffer>> {
   public final TTPSocial social;

   public LoadAchievementsSuccessListener(TTPSocial social) {
      this.social = social;
   }

   public final void onSuccess(AnnotatedData<AchievementBuffer> data) {
      AchievementBuffer buffer = data.get();
      for (com.google.android.gms.games.achievement.Achievement loaded : buffer) {
         // Loaded achievements are matched by their server id. One that is absent from the map, or
         // not incremental, keeps its steps.
         Achievement achievement = (Achievement) this.social.achievementsByGoogleId.get(loaded.getAchievementId());
         if (null != achievement && achievement.isIncremental) {
            achievement.currentSteps = loaded.getCurrentSteps();
         }
      }
      // The buffer is released once every step is copied, and nothing reads the loaded objects
      // after this.
      buffer.release();

      // Without a bridge the success goes unreported, but pending views still open.
      if (null != this.social.unityBridge) {
         this.social.unityBridge.messenger.unitySendMessage("OnSocialSignInSuccess", "");
      }
      // Each flag is cleared before its view is shown, so a later successful load does not open
      // the view again.
      if (this.social.showAchievementsAfterSignIn) {
         this.social.showAchievementsAfterSignIn = false;
         this.social.showAchievements();
      }
      if (this.social.showLeaderboardAfterSignIn) {
         this.social.showLeaderboardAfterSignIn = false;
         this.social.showLeaderboard(this.social.pendingLeaderboardId);
      }
   }
}
