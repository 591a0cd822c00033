/*
 * Stand-in for play-services-games' SnapshotMetadataChange: the metadata a commit sets on the
 * saved game (its description).
 */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {

    private final String description;

    SnapshotMetadataChange(String description) {
        this.description = description;
    }

    /** Null when the commit leaves the description as it is. */
    public String getDescription() {
        return description;
    }

    public static final class Builder {
        private String description;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description);
        }
    }
}
