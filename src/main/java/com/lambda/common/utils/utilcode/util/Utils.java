/*
 * Reads the Application through the hidden ActivityThread.currentApplication by reflection, so it
 * needs no stored context; reflection failures come back as IllegalStateException.
 */
package com.lambda.common.utils.utilcode.util;

import android.app.Application;

public final class Utils {
    // The running process's Application, from ActivityThread
    public static Application getApp() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
