/*
 * True for null and for text that trims to empty, such as two spaces.
 */
package com.lambda.common.utils.utilcode.util;

public final class StringUtils {
    public static boolean isSpace(String s) {
        return s == null || s.trim().isEmpty();
    }
}
