/*
 * Defers one event-logging call. The (String, String, int) constructor sets kind 0, which sends
 * through AdSDK.sendEventWithParam. The (int, String, Bundle) constructor sets kind 1, which logs
 * through AppLogger.logEventWithBundleByType.
 */
package com.torvotia.general.ad;

import android.os.Bundle;

import com.torvotia.general.utils.AppLogger;

public final class BundleTaskRunnable implements Runnable {
    public final int kind;
    public final int type;
    public final String event;
    public final Object extra;

    public BundleTaskRunnable(String event, String extra, int type) {
        this.kind = 0;
        this.event = event;
        this.extra = extra;
        this.type = type;
    }

    public BundleTaskRunnable(int type, String event, Bundle extra) {
        this.kind = 1;
        this.type = type;
        this.event = event;
        this.extra = extra;
    }

    @Override
    public final void run() {
        // Each cast of extra matches the constructor that set kind, so each kind gets back the
        // type it was built with.
        switch (kind) {
            case 0:
                AdSDK.sendEventWithParam(event, (String) extra, type);
                return;
            default:
                AppLogger.logEventWithBundleByType(type, event, (Bundle) extra);
        }
    }

}
