/*
 * Packages an event name, key, value and type as a Runnable, so the call to
 * AdSDK.sendEventWithKeyValue can be queued and made later with the same arguments.
 */
package uitasks;

import com.torvotia.general.ad.AdSDK;

public final class KeyValueTaskRunnable implements Runnable {
    public final String event;
    public final String key;
    public final String value;
    public final int type;

    public KeyValueTaskRunnable(String event, String key, String value, int type) {
        this.event = event;
        this.key = key;
        this.value = value;
        this.type = type;
    }

    @Override
    public final void run() {
        AdSDK.sendEventWithKeyValue(event, key, value, type);
    }

}
