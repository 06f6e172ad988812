/*
 * Runs work on the main thread through one shared main-looper handler, and runs it inline when the
 * caller is already on that thread.
 */
package com.torvotia.general.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /** Runs at once on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        // Always posts, even from the main thread, so the task runs only after the delay.
        HANDLER.postDelayed(runnable, delayMillis);
    }
}
