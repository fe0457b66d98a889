/* Stand-in for Unity's UnityPlayer (Unity is the host of CombreUnityPlugin; not the real engine):
 * it records and prints each message the plug-in sends to a game object. */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Each message sent, as "object.method(message)", in the order sent. */
    public static final List<String> messages = new ArrayList<String>();

    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + "." + method + "(" + message + ")";
        synchronized (messages) {
            messages.add(line);
        }
        System.out.println("Unity <- " + line);
    }
}
