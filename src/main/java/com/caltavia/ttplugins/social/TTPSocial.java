/*
 * Connects the game's achievements and leaderboards to Google Play Games services and reports
 * sign-in results back to Unity as named messages. The constructor loads the achievement and
 * leaderboard definitions from the "social" configuration into lookup maps and registers this
 * object as a sign-in listener. When sign-in succeeds, it creates the achievements and
 * leaderboards clients, which the reporting and display methods then use. Calls to show a view
 * before sign-in start an interactive sign-in and set a flag recording the request. The static
 * helper turns sign-in-required API failures into either a new interactive sign-in or a sign-in
 * failure.
 */
package com.caltavia.ttplugins.social;

import android.app.Activity;
import android.os.Parcelable;
import android.util.Log;

import com.caltavia.ttplugins.core.TTPAppLifeCycleMgr;
import com.caltavia.ttplugins.core.TTPServiceManager;
import com.caltavia.ttplugins.core.common.TTPAppInfo;
import com.caltavia.ttplugins.core.common.TTPConfiguration;
import com.caltavia.ttplugins.core.common.TTPUtils;
import com.caltavia.ttplugins.core.interfaces.GooglePlayGames;
import com.caltavia.ttplugins.core.interfaces.Social;
import com.caltavia.ttplugins.core.interfaces.internal.TTPService;
import com.caltavia.ttplugins.core.interfaces.internal.TTPUnityMessenger;
import com.caltavia.ttplugins.social.unity.UnityBridge;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;

import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TTPSocial implements Social, TTPService, GooglePlayGames.TTPSignInListener
{
    private static final String TAG = "TTPSocial";
    /**
     * Unity message names; the payload sent with each is always an empty string.
     */
    private static final String OnSocialSignInSuccess = "OnSocialSignInSuccess";
    private static final String OnSocialSignInFail = "OnSocialSignInFail";
    private static final String OnSocialSignOut = "OnSocialSignOut";

    public final GooglePlayGames googlePlayGames;
    public final Activity activity;
    public final JSONObject configuration;
	public UnityBridge unityBridge;
    /**
     * Each achievement is stored under both its game id and its Google id, so callers can pass
     * either; duplicate ids in the configuration overwrite earlier entries.
     */
    public final HashMap achievementsById;
    public final HashMap achievementsByGoogleId;
    public final HashMap leaderboardsById;
    public final HashMap leaderboardsByGoogleId;
    /**
     * Both clients stay null until onSignInSuccess receives a GoogleSignInAccount.
     */
    public AchievementsClient achievementsClient;
    public LeaderboardsClient leaderboardsClient;
    /**
     * These request flags are set when a view is asked for while signed out, and onSignInFail
     * clears both.
     */
    public boolean showLeaderboardAfterSignIn;
    public String pendingLeaderboardId;
    public boolean showAchievementsAfterSignIn;

	public TTPSocial(final TTPServiceManager.ServiceMap services, JSONObject configuration) {
        activity = services.getService(TTPAppInfo.class).getActivity();
        services.getService(TTPAppLifeCycleMgr.class).register(new AppLifeCycleListener());

        googlePlayGames = services.getService(GooglePlayGames.class);
        googlePlayGames.addGoogleSignInListener(this, false);

        TTPUnityMessenger messenger = services.getService(TTPUnityMessenger.class);
        // Without a messenger, unityBridge stays null, and the null checks before sending Unity
        // messages skip the send.
        if (null != messenger) {
            unityBridge = new UnityBridge(messenger);
        }

        this.configuration = services.getService(TTPConfiguration.class).getConfiguration("social");

        achievementsById = new HashMap();
        achievementsByGoogleId = new HashMap();
        // A missing "achievements" array or a bad entry is logged and stops parsing; entries
        // already added are kept, and leaderboards are still parsed in their own try block.
        try {
            JSONArray achievements = this.configuration.getJSONArray("achievements");
            for (int i = 0; i < achievements.length(); i++) {
                Achievement achievement = new Achievement(achievements.getJSONObject(i));
                achievementsById.put(achievement.gameId, achievement);
                achievementsByGoogleId.put(achievement.googleId, achievement);
            }
        } catch (JSONException jsonException) {
            Log.e(TAG, "setupAchievements", jsonException);
        }

        leaderboardsById = new HashMap();
        leaderboardsByGoogleId = new HashMap();
        try {
            JSONArray leaderboards = this.configuration.getJSONArray("leaderboards");
            for (int i = 0; i < leaderboards.length(); i++) {
                Leaderboard leaderboard = new Leaderboard(leaderboards.getJSONObject(i));
                leaderboardsById.put(leaderboard.gameId, leaderboard);
                leaderboardsByGoogleId.put(leaderboard.googleId, leaderboard);
            }
        } catch (final JSONException jsonException) {
            Log.e(TAG, "setupLeaderboards", jsonException);
        }
    }

	@Override
	public String getServiceVersion() {
		return TTPUtils.parseServiceVersion("6.2.0.0.1");
	}

    //region PUBLIC API

    @Override
    public boolean isSignedIn() {
        return googlePlayGames.isSignedIn();
    }

    @Override
    public void onSignInFail() {
        Log.d(TAG, "onSignInFail: ");
        // A failed sign-in drops any pending show requests, so a later successful sign-in does not
        // act on them.
        showLeaderboardAfterSignIn = false;
        showAchievementsAfterSignIn = false;
        if (null != unityBridge) {
            unityBridge.messenger.unitySendMessage(OnSocialSignInFail, "");
        }
    }

    @Override
    public void onSignInSuccess(Parcelable signinIdentity) {
        Log.d(TAG, "onSignInSuccess: ");
        // Clients are only created for a Google account identity; any other Parcelable leaves them
        // unchanged.
        if (signinIdentity instanceof GoogleSignInAccount) {
            GoogleSignInAccount account = (GoogleSignInAccount) signinIdentity;
            achievementsClient = Games.getAchievementsClient(activity, account);
            leaderboardsClient = Games.getLeaderboardsClient(activity, account);

            Log.d(TAG, "requestAchievements: ");
            // Passing true to load forces a fresh load rather than reading cached achievement
            // data.
            achievementsClient.load(true)
                    .addOnSuccessListener(new LoadAchievementsSuccessListener(this))
                    .addOnFailureListener(new LoadAchievementsFailureListener(this));
        }
    }

    @Override
    public void onSignOut() {
        if (null != unityBridge) {
            unityBridge.messenger.unitySendMessage(OnSocialSignOut, "");
        }
    }

    @Override
    public void reportProgress(String achievementID, double progress) {
        if (googlePlayGames.enabled() && isSignedIn()) {
            Log.d(TAG, "reportProgress::achievementID: " + achievementID + " progress: " + progress);
            // The id is looked up by game id first, then by Google id; unknown ids are ignored
            // silently.
            Achievement achievement = (Achievement) achievementsById.get(achievementID);
            if (null == achievement) {
                achievement = (Achievement) achievementsByGoogleId.get(achievementID);
            }

            if (null != achievement) {
                if (achievement.isIncremental) {
                    // Progress is a percentage that is turned into an absolute step count, and
                    // only the difference from currentSteps is sent. For example, with totalSteps
                    // 10, progress 45 and currentSteps 2: 10*45/100 = 4.5, which rounds to 5,
                    // giving an increment of 3, and currentSteps becomes 5. No steps are sent
                    // when the progress is not past currentSteps.
                    int stepsToIncrement = (int) Math.round(achievement.totalSteps * progress / 100) - achievement.currentSteps;
                    if (stepsToIncrement > 0) {
                        achievementsClient.increment(achievement.googleId, stepsToIncrement);
                        achievement.currentSteps += stepsToIncrement;
                    }
                } else if (progress >= 100) {
                    achievementsClient.unlock(achievement.googleId);
                }
            }
        }
    }

    public void resetAllAchievements() {
    }

    @Override
    public void setPlayerScore(long score, String leaderboardID) {
        if (googlePlayGames.enabled() && isSignedIn()) {
            Log.d(TAG, "setPlayerScore::leaderboardId: " + leaderboardID + " score: " + score);
            // As with achievements, game ids take precedence over Google ids, and a score for an
            // unknown leaderboard is dropped.
            Leaderboard leaderboard = (Leaderboard) leaderboardsById.get(leaderboardID);
            if (null == leaderboard) {
                leaderboard = (Leaderboard) leaderboardsByGoogleId.get(leaderboardID);
            }

            if (null != leaderboard) {
                leaderboardsClient.submitScore(leaderboard.googleId, score);
            }
        }
    }

    @Override
    public boolean shouldShowSignInButton() {
        Log.d(TAG, "shouldShowSignInButton: ");
        // The button is offered whenever the service is enabled, whether or not the player is
        // signed in.
        return googlePlayGames.enabled();
    }

    @Override
    public void showAchievements() {
        if (!googlePlayGames.enabled()) {
            return;
        }

        Log.d(TAG, "showAchievements: ");
        if (isSignedIn()) {
            achievementsClient.getAchievementsIntent().addOnSuccessListener(new ShowAchievementsSuccessListener(this))
                    .addOnFailureListener(new ShowAchievementsFailureListener(this));
        } else {
            // The request is recorded and an interactive sign-in is started instead of showing the
            // view.
            showAchievementsAfterSignIn = true;
            signIn(true);
        }
    }

    @Override
    public void showLeaderboard(String leaderboardID) {
        if (!googlePlayGames.enabled()) {
            return;
        }

        Log.d(TAG, "showLeaderboard::leaderboardId: " + leaderboardID);
        if (isSignedIn()) {
            Leaderboard leaderboard = null;
            // A null id, or an id that matches no configured leaderboard, falls through to the
            // view of all leaderboards.
            if (null != leaderboardID) {
                leaderboard = (Leaderboard) leaderboardsById.get(leaderboardID);
                if (null == leaderboard) {
                    leaderboard = (Leaderboard) leaderboardsByGoogleId.get(leaderboardID);
                }
            }

            ShowLeaderboardSuccessListener successListener = new ShowLeaderboardSuccessListener(this);
            ShowLeaderboardFailureListener failureListener = new ShowLeaderboardFailureListener(this);
            if (null != leaderboard) {
                leaderboardsClient.getLeaderboardIntent(leaderboard.googleId)
                        .addOnSuccessListener(successListener)
                        .addOnFailureListener(failureListener);
            } else {
                leaderboardsClient.getAllLeaderboardsIntent()
                        .addOnSuccessListener(successListener)
                        .addOnFailureListener(failureListener);
            }
        } else {
            // The requested id is kept alongside the flag so the specific leaderboard is known
            // after sign-in.
            showLeaderboardAfterSignIn = true;
            pendingLeaderboardId = leaderboardID;
            signIn(true);
        }
    }

    @Override
    public void signIn(boolean interactive) {
        Log.d(TAG, "signIn::force: " + interactive);
        // Unity always receives a reply: an immediate failure when the service is disabled, an
        // immediate success when already signed in, and otherwise a reply through the listener
        // callbacks.
        if (!googlePlayGames.enabled()) {
            if (null != unityBridge) {
                unityBridge.messenger.unitySendMessage(OnSocialSignInFail, "");
            }
        } else if (!isSignedIn()) {
            googlePlayGames.signIn(interactive);
        } else {
            if (null != unityBridge) {
                unityBridge.messenger.unitySendMessage(OnSocialSignInSuccess, "");
            }
        }
    }

    @Override
    public void signOut() {
        googlePlayGames.signOut();
    }

    public String getAchievementInfo(String achievementId) {
        // Only game ids are accepted here, not Google ids; an unknown id or a JSON error returns
        // an empty string.
        if (achievementsById != null && achievementsById.containsKey(achievementId)) {
            try {
                Achievement achievement = (Achievement) achievementsById.get(achievementId);
                JSONObject json = new JSONObject();
                json.put("description", achievement.description);
                json.put("googleId", achievement.googleId);
                json.put("gameId", achievement.gameId);
                return json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public String getAllAchievements() {
        JSONArray allAchievements = new JSONArray();
        // The map holds one entry per game id, so each configured achievement appears once;
        // HashMap gives no particular order.
        for (Achievement achievement : (Collection<Achievement>) achievementsById.values()) {
            try {
                JSONObject json = new JSONObject();
                json.put("description", achievement.description);
                json.put("googleId", achievement.googleId);
                json.put("gameId", achievement.gameId);
                allAchievements.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return allAchievements.toString();
    }

    //endregion

    public static void handleSignInRequiredException(final TTPSocial social, Exception e) {
        // Exceptions that are not ApiException, and any other status codes, are ignored.
        if (e instanceof ApiException) {
            final int statusCode = ((ApiException) e).getStatusCode();
            Log.w(TAG, "handleSignInRequiredException::statusCode: " + statusCode);
            // 26504: the games client has to reconnect, so signing in again is not attempted
            if (statusCode == CommonStatusCodes.SIGN_IN_REQUIRED ||
                statusCode == 26504) {
                // An interactive retry happens only if the user did not cancel the last sign-in;
                // otherwise the failure path runs and clears pending show requests. This prevents
                // repeatedly prompting a user who has declined.
                if (social.googlePlayGames.signInWasCanceled() || statusCode == 26504) {
                    social.onSignInFail();
                } else {
                    social.googlePlayGames.signIn(true);
                }
            }
        }
    }
}
