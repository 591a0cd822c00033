/*
 * Completion callback of a Play Games sign-out: clears the service's account, then notifies each
 * registered sign-in listener.
 */
package com.caltavia.ttplugins.gpg;

import com.caltavia.ttplugins.core.interfaces.GooglePlayGames;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Once sign-out completes, forgets the account and tells every listener onSignOut.
 */
public final class SignOutListener implements OnCompleteListener<Void> {
   public final TTPGoogleSignInService service;

   public SignOutListener(TTPGoogleSignInService service) {
      this.service = service;
   }

   public final void onComplete(Task<Void> task) {
      // The task is never inspected, so the account is cleared even when sign-out failed.
      this.service.mAccount = null;
      // mAccount is cleared first, so listeners already see it as null.
      for (GooglePlayGames.TTPSignInListener listener : this.service.listeners) {
         listener.onSignOut();
      }
   }
}
