// Stand-in for the Unity engine (the host game): records and logs each message sent to the game.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** Every message sent, as {obj, method, msg}. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String obj, String method, String msg) {
        // Nothing reaches a game object, unlike Unity.
        messages.add(new String[]{obj, method, msg});
        Log.d("Unity", obj + "." + method + "(" + msg + ")");
    }
}
