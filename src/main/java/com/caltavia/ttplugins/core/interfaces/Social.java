package com.caltavia.ttplugins.core.interfaces;

/**
 * Achievements and leaderboards of Play Games, as Unity calls them.
 */
public interface Social {
    boolean isSignedIn();

    void reportProgress(String achievementID, double progress);

    void setPlayerScore(long score, String leaderboardID);

    boolean shouldShowSignInButton();

    void showAchievements();

    void showLeaderboard(String leaderboardID);

    void signIn(boolean interactive);

    void signOut();
}
