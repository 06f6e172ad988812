/*
 * Logs prefix and value joined with no separator through LogUtils.d.
 */
package com.torvotia.general.ad;

import com.torvotia.general.utils.LogUtils;

public class AdLogHelper {

    public static void log(String prefix, String value) {
        LogUtils.d(prefix + value);
    }
}
