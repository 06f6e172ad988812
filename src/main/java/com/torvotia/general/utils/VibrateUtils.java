/*
 * Wraps the system vibrator in one shared instance; init must run first so that Vibrate has a
 * service to call.
 */
package com.torvotia.general.utils;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibrateUtils {
    private static final VibrateUtils INSTANCE = new VibrateUtils();
    private Vibrator vibrator;

    public static VibrateUtils getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /** One shot of ms milliseconds; strong is the amplitude (1-255), 0 or less the device default. */
    public void Vibrate(int strong, int ms) {
        if (Build.VERSION.SDK_INT >= 26) {
            // An amplitude above 255 is capped, so 300 becomes 255.
            vibrator.vibrate(VibrationEffect.createOneShot(ms, strong <= 0 ? VibrationEffect.DEFAULT_AMPLITUDE : Math.min(strong, 255)));
        } else {
            // Before API 26 only the duration applies, and strong is ignored.
            vibrator.vibrate(ms);
        }
    }
}
