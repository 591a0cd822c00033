package com.caltavia.ttplugins.core.enums;

import java.util.HashSet;
import java.util.Set;

/**
 * The events the plug-ins log themselves (the game's own events are not among them).
 */
public enum TTPEvents {
    uiInteraction,
    firebaseRemoteConfigTiming,
    ttpConsentTcfString;

    public static final Set<String> allEvents = new HashSet<>();

    static {
        for (TTPEvents event : values()) {
            allEvents.add(event.name());
        }
    }
}
