package com.caltavia.ttplugins.analytics;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the events an agent refused (its agentLogEvent returned false), with the params as that
 * agent made them, until the agent flushes them.
 */
public class EventStorage {

    private static final class StoredEvent {
        final String agentName;
        final String eventName;
        final JSONObject params;

        StoredEvent(String agentName, String eventName, JSONObject params) {
            this.agentName = agentName;
            this.eventName = eventName;
            this.params = params;
        }
    }

    private final List<StoredEvent> events = new ArrayList<>();

    public synchronized void store(TTPAnalyticsAgent agent, String eventName, JSONObject params) {
        events.add(new StoredEvent(agent.getName(), eventName, params));
    }

    /**
     * Replays the agent's stored events, in the order they came, through its agentLogEvent; those
     * it refuses again stay stored.
     */
    public synchronized void flush(TTPAnalyticsAgent agent) {
        Iterator<StoredEvent> it = events.iterator();
        while (it.hasNext()) {
            StoredEvent event = it.next();
            if (event.agentName.equals(agent.getName()) && agent.agentLogEvent(event.eventName, event.params)) {
                it.remove();
            }
        }
    }
}
