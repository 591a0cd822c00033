package com.caltavia.ttplugins.core.interfaces.internal;

/**
 * Sends a named message with a string payload to the Unity side.
 */
public interface TTPUnityMessenger {
    void unitySendMessage(String method, String message);
}
