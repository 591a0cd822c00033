/*
 * Stand-in for play-services-games' LeaderboardsClient: submits the player's scores to
 * PlayGamesServer (each leaderboard keeps the best) and gives the leaderboard UIs as intents.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {

    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    private final Activity activity;
    private final GoogleSignInAccount account;

    LeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        this.activity = activity;
        this.account = account;
    }

    public void submitScore(String leaderboardId, long score) {
        if (Games.signInError(activity, account) == null) {
            // The larger score always wins in this stub; the library keeps the best by the
            // leaderboard's own order, which can rank lower scores higher.
            PlayGamesServer.player(account.getId()).leaderboardScores.merge(leaderboardId, score, Math::max);
        }
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return intent(new Intent(ACTION_SHOW_LEADERBOARDS).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return intent(new Intent(ACTION_SHOW_LEADERBOARDS));
    }

    private Task<Intent> intent(Intent intent) {
        ApiException error = Games.signInError(activity, account);
        return error != null ? Tasks.<Intent>forException(error) : Tasks.forResult(intent);
    }
}
