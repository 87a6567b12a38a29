/*
 * Forwards a string message to the named method on Unity's "Main Camera" object.
 */
package com.melrilor.bdjt.aligames;

import com.unity3d.player.UnityPlayer;

public class Utils {
    public static void sendUnityMessage(String callbackName, String message) {
        try {
            UnityPlayer.UnitySendMessage("Main Camera", callbackName, message);
        } catch (Exception ex) {
            // Failures are only logged and never rethrown to the caller.
            ex.printStackTrace();
        }
    }
}
