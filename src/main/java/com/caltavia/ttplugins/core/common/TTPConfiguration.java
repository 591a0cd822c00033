package com.caltavia.ttplugins.core.common;

import org.json.JSONObject;

/**
 * The configuration the host started the plug-ins with; each service's part sits under its name.
 */
public class TTPConfiguration {

    private final JSONObject configuration;

    public TTPConfiguration(JSONObject configuration) {
        this.configuration = configuration;
    }

    /**
     * Returns null when the configuration has no part under the name.
     */
    public JSONObject getConfiguration(String name) {
        return configuration.optJSONObject(name);
    }
}
