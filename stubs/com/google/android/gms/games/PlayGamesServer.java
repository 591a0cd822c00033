/*
 * Stand-in for Google's Play Games server, held in this process: each player's data, by the id of
 * the Google account the player signed in with. Each client (AchievementsClient,
 * LeaderboardsClient, ...) reads and writes its own part of Player.
 */
package com.google.android.gms.games;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class PlayGamesServer {

    /** One player's data on the server; one part per client. */
    public static final class Player {
        // Achievements: steps reached per achievement id, and the ids unlocked.
        public final Map<String, Integer> achievementSteps = new HashMap<>();
        public final Set<String> unlockedAchievements = new HashSet<>();

        // Leaderboards: the best score submitted per leaderboard id.
        public final Map<String, Long> leaderboardScores = new HashMap<>();

        // Saved games (SnapshotsClient): each by unique name, in the order they were made.
        public final Map<String, SavedGame> savedGames = new LinkedHashMap<>();
    }

    /**
     * A saved game: the contents and description of its last commit and its version, one up per
     * commit. A commit made on an older version is kept as the conflict (its id and contents)
     * until it is resolved.
     */
    public static final class SavedGame {
        public byte[] data = new byte[0];
        public String description = "";
        public long version;
        public String conflictId;
        public byte[] conflictData;
    }

    private static final Map<String, Player> players = new HashMap<>();

    private PlayGamesServer() {
    }

    /** The data of the player with this account id, made empty on first use. */
    public static synchronized Player player(String playerId) {
        Player player = players.get(playerId);
        if (player == null) {
            player = new Player();
            players.put(playerId, player);
        }
        return player;
    }
}
