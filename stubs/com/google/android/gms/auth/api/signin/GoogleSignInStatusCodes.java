/*
 * Stand-in for play-services-auth's GoogleSignInStatusCodes: the status of a sign-in the user
 * cancelled (no account chosen in the sign-in activity).
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {
    }
}
