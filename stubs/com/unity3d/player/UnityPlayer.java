// Stand-in for the Unity engine's UnityPlayer: each message that the app sends the game is
// written to the Android log under the tag "Unity", so that a run shows all that Unity receives.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static final String TAG = "Unity";

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i(TAG, object + "." + method + ": " + message);
    }
}
