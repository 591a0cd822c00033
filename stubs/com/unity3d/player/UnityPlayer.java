/*
 * Stand-in for Unity's player (com.unity3d.player.UnityPlayer), which the game's Unity runtime
 * brings. It prints each message the plug-ins send to Unity and keeps it in messages, as
 * "method message", for whoever plays Unity's part.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    public static final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("Unity <- " + gameObject + "." + method + "(" + message + ")");
        messages.add(method + " " + message);
    }
}
