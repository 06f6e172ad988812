package com.torvotia.general.ad;

import com.torvotia.general.utils.AppLogger;

/**
 * The argument order picks the kind. (String, int) gives kind 0 for AdSDK.sendEventWithType, and
 * (int, String) gives kind 1 for AppLogger.logEventByType.
 */
public final class IntStringTaskRunnable implements Runnable {
    public final int kind;
    public final int type;
    public final String event;

    public IntStringTaskRunnable(String event, int type) {
        this.kind = 0;
        this.event = event;
        this.type = type;
    }

    public IntStringTaskRunnable(int type, String event) {
        this.kind = 1;
        this.type = type;
        this.event = event;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                AdSDK.sendEventWithType(event, type);
                return;
            default:
                AppLogger.logEventByType(type, event);
        }
    }

}
