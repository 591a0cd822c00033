/*
 * Stand-in for play-services-games' SnapshotMetadata: names a saved game by its unique name.
 * Parcelable, as it travels in intents.
 */
package com.google.android.gms.games.snapshot;

import android.os.Parcel;
import android.os.Parcelable;

public class SnapshotMetadata implements Parcelable {

    private final String uniqueName;

    public SnapshotMetadata(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    /** A copy that outlives the buffer it came from; this one holds no buffer, so itself. */
    public SnapshotMetadata freeze() {
        return this;
    }

    @Override
    public String toString() {
        return "SnapshotMetadata{" + uniqueName + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uniqueName);
    }
}
