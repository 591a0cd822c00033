/*
 * Launches the intent with RC_ACHIEVEMENT_UI, the code that AppLifeCycleListener.onActivityResult
 * checks when it claims this activity result.
 */
package com.caltavia.ttplugins.social;

import android.content.Intent;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Starts the achievements view on the activity.
 */
public final class ShowAchievementsSuccessListener implements OnSuccessListener<Intent> {
   static final int RC_ACHIEVEMENT_UI = 9003;

   public final TTPSocial social;

   public ShowAchievementsSuccessListener(TTPSocial social) {
      this.social = social;
   }

   public final void onSuccess(Intent intent) {
      this.social.activity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
   }
}
