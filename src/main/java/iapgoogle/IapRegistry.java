/*
 * Static slots that hold the current IAP client config and lifecycle for the whole process.
 */
package iapgoogle;

import com.lambda.common.iap.core.IapLifecycle;

import iapapi.IapClientConfig;

public final class IapRegistry {
    public static IapClientConfig clientConfig;
    public static IapLifecycle currentIapLifecycle;
}
