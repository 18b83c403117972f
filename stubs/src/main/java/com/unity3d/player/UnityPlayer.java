// Stand-in for Unity's com.unity3d.player.UnityPlayer (the host engine, not served by any registry).
// It keeps the current activity and logs each message Unity would deliver to a GameObject.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + " " + method + " " + message);
    }
}
