/*
 * Stand-in for play-services-games' SnapshotsClient: the player's saved games on PlayGamesServer.
 * An open hands out a copy of the saved game; committing it writes it back one version up, unless
 * another commit came in since the open: then the commit is kept as a conflict, which every open
 * reports (the server's copy and the conflicting one) until resolveConflict settles it with the
 * chosen snapshot's contents.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SnapshotsClient {

    // Status codes of the games API.
    static final int SNAPSHOT_NOT_FOUND = 4000;
    static final int SNAPSHOT_COMMIT_FAILED = 4003;
    static final int SNAPSHOT_CONFLICT_MISSING = 4006;

    /** The opened snapshot, or the conflict that the open found. */
    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    /** The server's snapshot and the one whose commit conflicted with it. */
    public static class SnapshotConflict {
        private final String conflictId;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.conflictId = conflictId;
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public String getConflictId() {
            return conflictId;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }

    private final Activity activity;
    private final GoogleSignInAccount account;
    // The snapshots this client has open, with the version each was opened at.
    private final Map<Snapshot, Long> openSnapshots = new IdentityHashMap<>();

    SnapshotsClient(Activity activity, GoogleSignInAccount account) {
        this.activity = activity;
        this.account = account;
    }

    /**
     * forceReload is ignored: with no local cache, every load here reads the server, which the
     * library does only when it is true.
     */
    public Task<AnnotatedData<SnapshotMetadataBuffer>> load(boolean forceReload) {
        ApiException error = Games.signInError(activity, account);
        if (error != null) {
            return Tasks.forException(error);
        }
        List<SnapshotMetadata> entries = new ArrayList<>();
        for (String name : savedGames().keySet()) {
            // Metadata here holds only the unique name; the library's metadata also carries the
            // description, times and cover image.
            entries.add(new SnapshotMetadata(name));
        }
        return Tasks.forResult(new AnnotatedData<>(new SnapshotMetadataBuffer(entries)));
    }

    public Task<DataOrConflict<Snapshot>> open(SnapshotMetadata metadata) {
        return open(metadata.getUniqueName(), false);
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound) {
        ApiException error = Games.signInError(activity, account);
        if (error != null) {
            return Tasks.forException(error);
        }
        PlayGamesServer.SavedGame game = savedGames().get(fileName);
        if (game == null && !createIfNotFound) {
            return Tasks.forException(new ApiException(new Status(SNAPSHOT_NOT_FOUND, fileName)));
        }
        if (game == null) {
            game = new PlayGamesServer.SavedGame();
            savedGames().put(fileName, game);
        }
        Snapshot snapshot = handOut(fileName, game.data, game.version);
        if (game.conflictId == null) {
            return Tasks.forResult(new DataOrConflict<>(snapshot, null));
        }
        Snapshot conflicting = handOut(fileName, game.conflictData, game.version);
        return Tasks.forResult(new DataOrConflict<Snapshot>(null, new SnapshotConflict(game.conflictId, snapshot, conflicting)));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        ApiException error = Games.signInError(activity, account);
        if (error != null) {
            return Tasks.forException(error);
        }
        Long openedAt = openSnapshots.remove(snapshot);
        if (openedAt == null) {
            return Tasks.forException(new ApiException(new Status(SNAPSHOT_COMMIT_FAILED, "snapshot is not open")));
        }
        String name = snapshot.getMetadata().getUniqueName();
        PlayGamesServer.SavedGame game = savedGames().get(name);
        if (game.version == openedAt) {
            game.data = contents(snapshot);
            // Only the change's description is kept in this stub; the library also stores its
            // played time, progress value and cover image.
            if (change.getDescription() != null) {
                game.description = change.getDescription();
            }
            game.version++;
        } else {
            game.conflictId = UUID.randomUUID().toString();
            game.conflictData = contents(snapshot);
        }
        return Tasks.forResult(new SnapshotMetadata(name));
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        openSnapshots.remove(snapshot);
        return Tasks.forResult(null);
    }

    /** Settles the conflict with the snapshot's contents and opens the saved game again. */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        ApiException error = Games.signInError(activity, account);
        if (error != null) {
            return Tasks.forException(error);
        }
        String name = snapshot.getMetadata().getUniqueName();
        PlayGamesServer.SavedGame game = savedGames().get(name);
        if (game == null || !conflictId.equals(game.conflictId)) {
            return Tasks.forException(new ApiException(new Status(SNAPSHOT_CONFLICT_MISSING, conflictId)));
        }
        openSnapshots.remove(snapshot);
        game.data = contents(snapshot);
        game.version++;
        game.conflictId = null;
        game.conflictData = null;
        return open(name, false);
    }

    private Map<String, PlayGamesServer.SavedGame> savedGames() {
        return PlayGamesServer.player(account.getId()).savedGames;
    }

    private Snapshot handOut(String name, byte[] data, long version) {
        Snapshot snapshot = new Snapshot(new SnapshotMetadata(name), new SnapshotContents(data));
        openSnapshots.put(snapshot, version);
        return snapshot;
    }

    private static byte[] contents(Snapshot snapshot) {
        try {
            return snapshot.getSnapshotContents().readFully();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
