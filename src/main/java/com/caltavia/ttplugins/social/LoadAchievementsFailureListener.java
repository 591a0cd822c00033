/*
 * Keeps only the TTPSocial it was built with, so the static handler works on that instance. The
 * exception is passed through unchanged.
 */
package com.caltavia.ttplugins.social;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Hands the failure to TTPSocial.handleSignInRequiredException.
 */
public final class LoadAchievementsFailureListener implements OnFailureListener {
   public final TTPSocial social;

   public LoadAchievementsFailureListener(TTPSocial social) {
      this.social = social;
   }

   public final void onFailure(Exception e) {
      TTPSocial.handleSignInRequiredException(this.social, e);
   }
}
