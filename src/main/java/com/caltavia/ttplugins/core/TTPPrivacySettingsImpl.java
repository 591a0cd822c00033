/*
 * Stored consent wins over configured consent. The other settings are read from the configuration
 * on every call, not cached.
 */
package com.caltavia.ttplugins.core;

import android.content.Context;
import android.preference.PreferenceManager;

import com.caltavia.ttplugins.core.common.TTPLocalStorage;
import com.caltavia.ttplugins.core.enums.AudienceMode;
import com.caltavia.ttplugins.core.enums.ConsentType;
import com.caltavia.ttplugins.core.interfaces.PrivacySettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Privacy settings from the "privacySettings" configuration: "jurisdiction" (GDPR, CCPA or NONE),
 * "audienceMode" (an AudienceMode name), "ccpaDoNotSell", and "consent", the consent until one is
 * set. setConsent keeps the player's answer and tells the listeners. The TCF string is the one a
 * consent platform stores in the default shared preferences.
 */
public class TTPPrivacySettingsImpl implements PrivacySettings {

    private static final String CONSENT_KEY = "ttpConsent";

    private final Context context;
    private final TTPLocalStorage localStorage;
    private final JSONObject configuration;
    private final List<Listener> listeners = new ArrayList<>();

    public TTPPrivacySettingsImpl(Context context, TTPLocalStorage localStorage, JSONObject configuration) {
        this.context = context;
        this.localStorage = localStorage;
        // An empty object lets each getter return its default when there is no privacySettings
        // part.
        this.configuration = configuration != null ? configuration : new JSONObject();
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setConsent(ConsentType consent) {
        // The enum name is stored so that getConsent can rebuild it with valueOf. Listeners are
        // told only after the write.
        localStorage.setString(CONSENT_KEY, consent.name());
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onConsentUpdate();
        }
    }

    @Override
    public ConsentType getConsent() {
        String consent = localStorage.getString(CONSENT_KEY);
        // With nothing stored and no consent key, UNKNOWN's name is parsed and UNKNOWN is
        // returned. valueOf throws IllegalArgumentException for a string that is not exactly a
        // ConsentType name, including one in a different case.
        return ConsentType.valueOf(consent != null ? consent : configuration.optString("consent", ConsentType.UNKNOWN.name()));
    }

    @Override
    public AudienceMode getAudienceMode() {
        // The same rule applies here: a missing value gives NON_CHILDREN, and an unknown name
        // throws.
        return AudienceMode.valueOf(configuration.optString("audienceMode", AudienceMode.NON_CHILDREN.name()));
    }

    @Override
    public boolean isGdprJurisdiction() {
        // optString gives an empty string for a missing key, so no jurisdiction makes this and
        // isCcpaJurisdiction both false. The match is case-sensitive.
        return "GDPR".equals(configuration.optString("jurisdiction"));
    }

    @Override
    public boolean isCcpaJurisdiction() {
        return "CCPA".equals(configuration.optString("jurisdiction"));
    }

    @Override
    public boolean isCcpaDoNotSellMode() {
        return configuration.optBoolean("ccpaDoNotSell", false);
    }

    @Override
    public String getConsentTCFStringFromSharedPreferences() {
        // Returns null when no consent platform has written the string.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_TCString", null);
    }
}
