/*
 * Writes msg to the platform log under tag at the given priority.
 */
package com.lambda.common.utils.utilcode.util;

import android.util.Log;

public final class LogUtils {
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
