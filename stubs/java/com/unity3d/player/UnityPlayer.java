// Stand-in for the Unity engine: the game itself is not here, so what it is sent goes to the Android log.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    /** The activity that hosts the player, set when it is created. */
    public static Activity currentActivity;

    /** Logs the message that the game object's method would get, under the tag "Unity". */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
