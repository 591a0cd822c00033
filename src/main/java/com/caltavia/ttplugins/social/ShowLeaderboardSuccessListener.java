/*
 * Launches the intent with RC_LEADERBOARD_UI, the code that AppLifeCycleListener.onActivityResult
 * checks when it claims this activity result.
 */
package com.caltavia.ttplugins.social;

import android.content.Intent;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Starts the leaderboard view on the activity.
 */
public final class ShowLeaderboardSuccessListener implements OnSuccessListener<Intent> {
   static final int RC_LEADERBOARD_UI = 9006;

   public final TTPSocial social;

   public ShowLeaderboardSuccessListener(TTPSocial social) {
      this.social = social;
   }

   public final void onSuccess(Intent intent) {
      this.social.activity.startActivityForResult(intent, RC_LEADERBOARD_UI);
   }
}
