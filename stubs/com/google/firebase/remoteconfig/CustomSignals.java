// Stand-in for com.google.firebase:firebase-config's CustomSignals (not served here): the signals
// to set, key to value.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public final class CustomSignals {

    final Map<String, String> signals;

    private CustomSignals(Map<String, String> signals) {
        this.signals = signals;
    }

    public static final class Builder {
        private final Map<String, String> signals = new HashMap<>();

        public Builder put(String key, String value) {
            signals.put(key, value);
            return this;
        }

        public CustomSignals build() {
            return new CustomSignals(new HashMap<>(signals));
        }
    }
}
