// Stand-in for the Unity engine's UnityPlayer (not the real one): UnitySendMessage only logs
// each message as Log.i("Unity", gameObject + "." + method + ": " + message).
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
