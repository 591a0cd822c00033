/*
 * Stand-in for play-services-games' AchievementsClient: increments and unlocks the player's
 * achievements on PlayGamesServer, loads them back, and gives the achievements UI as an intent.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AchievementsClient {

    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    private final Activity activity;
    private final GoogleSignInAccount account;

    AchievementsClient(Activity activity, GoogleSignInAccount account) {
        this.activity = activity;
        this.account = account;
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        ApiException error = Games.signInError(activity, account);
        if (error != null) {
            return Tasks.forException(error);
        }
        PlayGamesServer.Player player = PlayGamesServer.player(account.getId());
        // Only achievements this player has incremented or unlocked are listed here; the library's
        // load lists every achievement of the game.
        Set<String> ids = new HashSet<>(player.achievementSteps.keySet());
        ids.addAll(player.unlockedAchievements);
        List<Achievement> achievements = new ArrayList<>();
        for (String id : ids) {
            Integer steps = player.achievementSteps.get(id);
            achievements.add(new Achievement(id, steps == null ? 0 : steps));
        }
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(achievements)));
    }

    public void increment(String id, int numSteps) {
        if (Games.signInError(activity, account) == null) {
            // Steps add up here with no cap and never unlock; the library stops at the
            // achievement's total steps and unlocks it then.
            PlayGamesServer.player(account.getId()).achievementSteps.merge(id, numSteps, Integer::sum);
        }
    }

    public void unlock(String id) {
        if (Games.signInError(activity, account) == null) {
            PlayGamesServer.player(account.getId()).unlockedAchievements.add(id);
        }
    }

    public Task<Intent> getAchievementsIntent() {
        ApiException error = Games.signInError(activity, account);
        return error != null ? Tasks.<Intent>forException(error) : Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }
}
