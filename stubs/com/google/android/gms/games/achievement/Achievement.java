/*
 * Stand-in for play-services-games' Achievement: one achievement of the player as loaded from the
 * server.
 */
package com.google.android.gms.games.achievement;

public class Achievement {

    private final String achievementId;
    private final int currentSteps;

    public Achievement(String achievementId, int currentSteps) {
        this.achievementId = achievementId;
        this.currentSteps = currentSteps;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }
}
