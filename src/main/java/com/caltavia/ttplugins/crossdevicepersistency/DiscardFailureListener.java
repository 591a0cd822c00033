package com.caltavia.ttplugins.crossdevicepersistency;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Listener for when discarding a snapshot has failed
 */
public final class DiscardFailureListener implements OnFailureListener {
    //reference to the listener that holds the TTPCDPImpl
    public final ConflictResolvedListener owner;

    public DiscardFailureListener(ConflictResolvedListener resolvedListener) {
        owner = resolvedListener;
    }

    @Override
    public final void onFailure(final Exception exception) {
        // Discard failures are only logged through the owner's impl; nothing is retried or rolled
        // back.
        TTPCrossDevicePersistencyImpl.logFailure(owner.impl, exception, "There was a problem discarding the snapshot!");
    }
}
