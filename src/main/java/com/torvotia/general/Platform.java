/*
 * Delivers callbacks to Unity by posting UnitySendMessage to the AdManager object on the UI
 * thread.
 */
package com.torvotia.general;

import com.torvotia.general.utils.ThreadUtils;
import com.unity3d.player.UnityPlayer;

public class Platform implements IPlatform {

    @Override
    public void callback(final String function, final String msg) {
        ThreadUtils.runOnUiThread(() -> UnityPlayer.UnitySendMessage("AdManager", function, msg));
    }

    @Override
    public void callback(final String function, final String type, final String msg) {
        // Type and message arrive as one string joined by '&'.
        ThreadUtils.runOnUiThread(() -> UnityPlayer.UnitySendMessage("AdManager", function, type + "&" + msg));
    }
}
