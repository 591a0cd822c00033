package com.caltavia.ttplugins.gpg;

import android.content.Intent;

import com.caltavia.ttplugins.core.interfaces.delegates.AppLifeCycleOptionalListener;

/**
 * Lifecycle hook that hands the result of the sign-in request (9001, RC_SIGN_IN) to the service.
 */
public final class AppLifeCycleListener extends AppLifeCycleOptionalListener {
   public final TTPGoogleSignInService service;

   public AppLifeCycleListener(TTPGoogleSignInService service) {
      this.service = service;
   }

   public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
      if (requestCode != TTPGoogleSignInService.RC_SIGN_IN) {
         return false;
      }
      this.service.onSignInActivityResult(data);
      return true;
   }
}
