/*
 * Holds the application passed to init in a static field, so the SDK can reach a context from
 * anywhere; getContext returns null before init.
 */
package com.torvotia.general.utils;

import android.app.Application;
import android.content.Context;

public class Utils {
    private static Application app;

    /** Called once by the start with the application. */
    public static void init(Application application) {
        app = application;
    }

    public static Context getContext() {
        return app;
    }
}
