/*
 * Stand-in for play-services-games' SnapshotMetadataBuffer: the metadata of the player's saved
 * games, as SnapshotsClient.load gives them.
 */
package com.google.android.gms.games.snapshot;

import java.util.Iterator;
import java.util.List;

public class SnapshotMetadataBuffer implements Iterable<SnapshotMetadata> {

    private final List<SnapshotMetadata> entries;

    public SnapshotMetadataBuffer(List<SnapshotMetadata> entries) {
        this.entries = entries;
    }

    @Override
    public Iterator<SnapshotMetadata> iterator() {
        return entries.iterator();
    }

    public void release() {
        entries.clear();
    }
}
