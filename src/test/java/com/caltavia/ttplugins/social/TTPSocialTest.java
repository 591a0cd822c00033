/*
 * Drives TTPSocial through TestHost on a Robolectric activity and checks what reaches Unity and
 * what PlayGamesServer keeps for each player. answer completes a pending sign-in with an account
 * id, or with null for a cancelled one. elsewhere changes the device's signed-in account directly,
 * so tests can make TTPSocial find itself signed out. unity() drains UnityPlayer.messages, so each
 * assertion sees only what was sent since the last drain.
 */
package com.caltavia.ttplugins.social;

import static com.caltavia.ttplugins.gpg.TestHost.answer;
import static com.caltavia.ttplugins.gpg.TestHost.idle;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.caltavia.ttplugins.core.interfaces.Social;
import com.caltavia.ttplugins.gpg.TestHost;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGamesServer;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TTPSocialTest {

    /**
     * The trailing spaces are there because these sign-in messages carry an empty payload after
     * the name and space.
     */
    static final String SIGNED_IN = "OnSocialSignInSuccess ", FAILED = "OnSocialSignInFail ";

    Activity host;

    @Before
    public void setUp() {
        // A new activity for each test keeps started intents from earlier tests out of the
        // shadow's queue.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.messages.clear();
    }

    /**
     * The privacy string goes to TestHost.start as written, keys unquoted.
     */
    TTPSocial launch(String privacy) throws Exception {
        return (TTPSocial) TestHost.start(host, privacy).getService(Social.class);
    }

    /**
     * After an interactive signIn, answer supplies the account id that completes it.
     */
    TTPSocial signedIn(String accountId) throws Exception {
        TTPSocial social = launch("{consent:PA}");
        social.signIn(true);
        answer(host, accountId);
        return social;
    }

    /**
     * Copies before clearing, so the returned list is unaffected by later messages.
     */
    List<String> unity() {
        List<String> messages = new ArrayList<>(UnityPlayer.messages);
        UnityPlayer.messages.clear();
        return messages;
    }

    /** The device's account changes outside the game (null: signed out). */
    void elsewhere(String accountId) {
        if (accountId == null) {
            // A null id signs the device out through the Google sign-in client.
            GoogleSignIn.getClient(host, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        } else {
            // Otherwise the account id is put on a sign-in intent, which is then handed to
            // getSignedInAccountFromIntent.
            GoogleSignIn.getSignedInAccountFromIntent(GoogleSignIn.getClient(host, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                    .getSignInIntent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, accountId));
        }
    }

    @Test
    public void signInAndSignOutReachUnity() throws Exception {
        // With audienceMode CHILDREN, sign-in fails at once without needing an answer.
        launch("{consent:PA,audienceMode:CHILDREN}").signIn(true);
        assertEquals(asList(FAILED), unity());

        TTPSocial social = signedIn("sa");
        // Signing in again while already signed in reports success a second time.
        social.signIn(false);
        social.signOut();
        idle();
        assertEquals(asList(SIGNED_IN, SIGNED_IN, "OnSocialSignOut "), unity());
        assertFalse(social.isSignedIn());
    }

    @Test
    public void progressReachesTheServerByEitherIdAndStepsComeBackOnSignIn() throws Exception {
        TTPSocial social = signedIn("sb");
        PlayGamesServer.Player player = PlayGamesServer.player("sb");
        social.reportProgress("ten", 45);
        social.reportProgress("g_ten", 70);
        // A lower percentage never takes steps back: 70 gives 7 steps and the later 50 leaves them
        // at 7.
        social.reportProgress("ten", 50);
        social.reportProgress("first", 99);
        assertEquals(7, (int) player.achievementSteps.get("g_ten"));
        assertTrue(player.unlockedAchievements.isEmpty());
        // Only reporting 100 unlocks; 99 above left nothing unlocked.
        social.reportProgress("g_first", 100);
        assertEquals(asList("g_clash"), new ArrayList<>(player.unlockedAchievements));

        // A second instance signs in silently and reads the player's saved steps and achievement
        // data back from the server.
        TTPSocial next = launch("{consent:PA}");
        next.signIn(false);
        idle();
        next.reportProgress("ten", 80);
        assertEquals(8, (int) player.achievementSteps.get("g_ten"));
        assertEquals("First win", new JSONObject(next.getAchievementInfo("first")).getString("description"));
        // Info is looked up by the short id; the server id gives an empty string.
        assertEquals("", next.getAchievementInfo("g_ten"));
        assertEquals(3, new JSONArray(next.getAllAchievements()).length());
    }

    @Test
    public void scoresReachTheLeaderboardByEitherId() throws Exception {
        TTPSocial social = signedIn("sc");
        social.setPlayerScore(120, "best");
        social.setPlayerScore(130, "g_best");
        // An unknown id never reaches the server, so only the 130 for g_best remains.
        social.setPlayerScore(500, "unknown");
        assertEquals("{g_best=130}", PlayGamesServer.player("sc").leaderboardScores.toString());
    }

    @Test
    public void viewsWaitForSignInThenStart() throws Exception {
        TTPSocial social = launch("{consent:PA}");
        // Before sign-in the view waits, and it opens with g_best once answer completes the
        // sign-in.
        social.showLeaderboard("best");
        answer(host, "sd");
        ShadowActivity.IntentForResult shown = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("g_best", shown.intent.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));

        // An unknown id opens the list of all leaderboards instead.
        social.showLeaderboard("unknown");
        idle();
        Intent all = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARDS, all.getAction());
        assertFalse(all.hasExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        social.showAchievements();
        idle();
        ShadowActivity.IntentForResult achievements = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, achievements.intent.getAction());
        // Each view gets its own request code.
        assertNotEquals(shown.requestCode, achievements.requestCode);
        assertEquals(asList(SIGNED_IN), unity());
    }

    @Test
    public void signInRequiredFailureSignsInAgainUnlessTheUserCancelled() throws Exception {
        TTPSocial social = signedIn("se");
        elsewhere(null);
        social.showAchievements();
        idle();
        // The device was signed out, so the view's sign-in-required failure starts a new sign-in;
        // the null answer stands for a user cancel.
        answer(host, null);
        elsewhere("se");
        social.signIn(false);
        idle();
        elsewhere(null);
        social.showAchievements();
        idle();
        // After that cancel, the next sign-in-required failure starts no view and reports a
        // failure.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(asList(SIGNED_IN, FAILED, SIGNED_IN, FAILED), unity());

        social.googlePlayGames.signIn(true);
        answer(host, "se");
        elsewhere(null);
        social.showLeaderboard("best");
        idle();
        answer(host, "se");
        // With the device on a different account, the third view starts nothing and reports a
        // failure.
        elsewhere("other");
        social.showLeaderboard("best");
        idle();
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(asList(SIGNED_IN, SIGNED_IN, FAILED), unity());
    }
}
