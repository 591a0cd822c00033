package com.caltavia.ttplugins.core.interfaces;

/**
 * Cloud save: the game's key/value data, kept on the device and synced with a Play Games saved
 * game.
 */
public interface CrossDevicePersistency {

    /**
     * Which side wins a conflict: the data of this device or the data in the cloud.
     */
    enum ConflictResolutionResponse {
        LOCAL,
        REMOTE
    }

    interface Listener {
        /**
         * The cloud data differs from unsaved local data in these keys; the choice comes back
         * through onStoreChangeResponse.
         */
        void onStoreChangeReasonKey(String[] keys, long reason);

        /**
         * These keys were changed by data taken from the cloud.
         */
        void onUpdate(String[] keys);
    }

    void setObjectForKey(Object object, String key);

    Object objectForKey(String key);

    void signIn();

    void signOut();

    /**
     * The answer to onStoreChangeReasonKey: a ConflictResolutionResponse name, or "INTERNAL_TTP" to
     * let the player choose in a dialog.
     */
    void onStoreChangeResponse(String resolution);
}
