/*
 * The flag is an AtomicBoolean, so threads can test and set it in one step.
 */
package iap;

import java.util.concurrent.atomic.AtomicBoolean;

// Its simple name names the IAP key-value store; initialized marks the client config as set
public final class IapStorageKey {
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
}
