package com.torvotia.general.ad;

import com.torvotia.general.utils.AppLogger;

/**
 * The argument order picks the kind. (String, int) gives kind 0 for AdSDK.sendEventWithType, and
 * (int, String) gives kind 1 for AppLogger.logEventByType.
 */
public final class IntStringTaskRunnable implements Runnable {
    public final int kind;
    public final int intValue;
    public final String text;

    public IntStringTaskRunnable(String text, int intValue) {
        this.kind = 0;
        this.text = text;
        this.intValue = intValue;
    }

    public IntStringTaskRunnable(int intValue, String text) {
        this.kind = 1;
        this.intValue = intValue;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                AdSDK.sendEventWithType(text, intValue);
                return;
            default:
                AppLogger.logEventByType(intValue, text);
        }
    }

}
