package com.torvotia.general.ad;

import android.os.Bundle;

import com.torvotia.general.utils.AppLogger;

/**
 * The constructor fixes the type of extra: the (String, String, int) form is kind 0 with a String,
 * and the (int, String, Bundle) form is kind 1 with a Bundle. The casts in run() depend on this
 * pairing.
 */
public final class BundleTaskRunnable implements Runnable {
    public final int kind;
    public final int intValue;
    public final String text;
    public final Object extra;

    public BundleTaskRunnable(String text, String extra, int intValue) {
        this.kind = 0;
        this.text = text;
        this.extra = extra;
        this.intValue = intValue;
    }

    public BundleTaskRunnable(int intValue, String text, Bundle extra) {
        this.kind = 1;
        this.intValue = intValue;
        this.text = text;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                AdSDK.sendEventWithParam(text, (String) extra, intValue);
                return;
            default:
                AppLogger.logEventWithBundleByType(intValue, text, (Bundle) extra);
        }
    }

}
