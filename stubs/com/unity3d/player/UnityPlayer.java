// Stand-in for the Unity engine (com.unity3d.player), which can't be had here: what a Java
// plug-in sends to the game's scripts is logged under the tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(\"" + message + "\")");
    }
}
