/*
 * Services read consent, audience mode and jurisdiction here, and register a Listener to read them
 * again after onConsentUpdate.
 */
package com.caltavia.ttplugins.core.interfaces;

import com.caltavia.ttplugins.core.enums.AudienceMode;
import com.caltavia.ttplugins.core.enums.ConsentType;

/**
 * The player's consent, the game's audience mode and the privacy jurisdiction.
 */
public interface PrivacySettings {

    interface Listener {
        void onConsentUpdate();
    }

    void addListener(Listener listener);

    ConsentType getConsent();

    AudienceMode getAudienceMode();

    boolean isGdprJurisdiction();

    boolean isCcpaJurisdiction();

    boolean isCcpaDoNotSellMode();

    /**
     * The TCF consent string as kept in SharedPreferences.
     */
    String getConsentTCFStringFromSharedPreferences();
}
