/*
 * Converts dp to pixels, rounding to nearest: 10 dp at density 2.75 is 27.5 + 0.5, which truncates
 * to 28.
 */
package com.torvotia.general.utils;

public class SizeUtils {
    public static int dp2px(float dp) {
        return (int) (dp * Utils.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
