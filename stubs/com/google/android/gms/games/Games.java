/*
 * Stand-in for play-services-games' Games: hands out the clients of the signed-in account. A
 * client's calls reach the server (PlayGamesServer) only while its account is still the one
 * signed in on the device: with none signed in they fail with SIGN_IN_REQUIRED, with another
 * account signed in with 26504 (the client has to reconnect).
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public final class Games {

    static final int CLIENT_RECONNECT_REQUIRED = 26504;

    private Games() {
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(activity, account);
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(activity, account);
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account) {
        return new SnapshotsClient(activity, account);
    }

    /** Null when the account may reach the server, else the failure its calls give. */
    static ApiException signInError(Context context, GoogleSignInAccount account) {
        GoogleSignInAccount current = GoogleSignIn.getLastSignedInAccount(context);
        if (current == null) {
            return new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
        }
        if (!current.getId().equals(account.getId())) {
            return new ApiException(new Status(CLIENT_RECONNECT_REQUIRED));
        }
        return null;
    }
}
