package com.caltavia.ttplugins.gpg;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Relays the outcome of a silent sign-in: the account on success, a failure otherwise.
 */
public final class SilentSignInListener implements OnCompleteListener<GoogleSignInAccount> {
   public final TTPGoogleSignInService service;

   public SilentSignInListener(TTPGoogleSignInService service) {
      this.service = service;
   }

   public final void onComplete(Task<GoogleSignInAccount> task) {
      if (task.isSuccessful()) {
         this.service.onSignInSuccess(task.getResult());
      } else {
         this.service.onSignInFail();
      }
   }
}
