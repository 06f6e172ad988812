// Stand-in for the AppLovin MAX SDK (ad service, not reachable here): the configuration handed to the init listener.
package com.applovin.sdk;

/**
 * Carries no data, unlike the real configuration.
 */
public final class AppLovinSdkConfiguration {
}
