package com.caltavia.ttplugins.core;

import com.caltavia.ttplugins.core.interfaces.internal.TTPUnityMessenger;
import com.unity3d.player.UnityPlayer;

/**
 * Sends the services' messages to the plug-ins' game object on the Unity side.
 */
public class TTPUnityMessengerImpl implements TTPUnityMessenger {

    static final String UNITY_GAME_OBJECT = "TTPluginsGameObject";

    @Override
    public void unitySendMessage(String method, String message) {
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, method, message);
    }
}
