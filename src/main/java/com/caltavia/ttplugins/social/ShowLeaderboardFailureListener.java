/*
 * Holds the TTPSocial it was built with, so the static handler acts on that instance. The
 * exception is forwarded unchanged.
 */
package com.caltavia.ttplugins.social;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Hands the failure to TTPSocial.handleSignInRequiredException.
 */
public final class ShowLeaderboardFailureListener implements OnFailureListener {
   public final TTPSocial social;

   public ShowLeaderboardFailureListener(TTPSocial social) {
      this.social = social;
   }

   public final void onFailure(Exception e) {
      TTPSocial.handleSignInRequiredException(this.social, e);
   }
}
