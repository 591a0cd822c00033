package com.caltavia.ttplugins.core.interfaces;

import android.os.Parcelable;

/**
 * Play Games sign-in, shared by the services that need a signed-in player.
 */
public interface GooglePlayGames {

    interface TTPSignInListener {
        void onSignInSuccess(Parcelable signinIdentity);

        void onSignInFail();

        void onSignOut();
    }

    void addGoogleSignInListener(TTPSignInListener listener, boolean needSaveOnDisk);

    boolean enabled();

    boolean isSignedIn();

    void signIn(boolean force);

    boolean signInWasCanceled();

    void signOut();
}
