/*
 * Starts the AppLovin SDK with MAX mediation and records ad revenue. initSDK sets a process-wide
 * guard before starting, and isInit only turns true once the SDK's completion callback runs.
 * logRoasRevenue logs each impression as an event and also adds it to a running total kept in
 * preferences, which is reported and reset once it reaches 0.01. trackAdRevenue forwards a single
 * ad's revenue to Adjust.
 */
package com.torvotia.general;

import android.content.Context;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustConfig;
import com.applovin.mediation.MaxAd;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvotia.general.utils.AppLogger;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.SPUtils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdSDK {

	private static final boolean roasInit = false;
	/**
	 * Set by the first initSDK call, so later calls return at once even while that first start is
	 * still running.
	 */
	private final static AtomicBoolean init = new AtomicBoolean();
	/**
	 * Set only in the completion callback and read by isInit.
	 */
	private final static AtomicBoolean initSuccess = new AtomicBoolean();
	private static final String ROAS_TAG = "roas.";
	private static FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Reports the accumulated total in USD under the total-revenue event.
	 */
	private static void LogTaichiTroasFirebaseAdRevenueEvent(double totalRevenue) {
		LogUtils.d(ROAS_TAG + "TaichiTroasRevenue=" + totalRevenue);
		Bundle bundle = new Bundle();
		bundle.putDouble("value", totalRevenue);
		bundle.putString("currency", "USD");
		AppLogger.LogEvent("Total_Ads_Revenue_001", bundle);
	}

	public static void initSDK(Context context, String appId, String key) {
		if (init.getAndSet(true)) {
			return;
		}
		//加载聚合SDK
		final AppLovinSdkSettings appLovinSdkSettings = AppLovinSdk.getInstance(context).getSettings();
		List<String> advertisingIds = Collections.singletonList("40cefc6b-976a-44ae-b0e0-9da82cc38122");
		appLovinSdkSettings.setTestDeviceAdvertisingIds(advertisingIds);
		AppLovinSdk.getInstance(context).setMediationProvider(AppLovinMediationProvider.MAX);
		// setInitialized is passed as the completion callback.
		AppLovinSdk.initializeSdk(context, AdSDK::setInitialized);
	}

	public static boolean isInit() {
		return initSuccess.get();
	}

	public static String getMedSource() {
		return "Max";
	}

	public static String getMedSource2() {
		return "Max";
	}

	private static void setInitialized(final AppLovinSdkConfiguration configuration) {
		LogUtils.d("onSdkInitialized");
		initSuccess.set(true);
	}

	private static void logImpressionRevenue(double revenue, String ad_source, String ad_format) {
		LogUtils.d(ROAS_TAG + "roasMean");
		Bundle bundle = new Bundle();
		bundle.putDouble("value", revenue);
		bundle.putString("currency", "USD");
		bundle.putString("adNetwork", ad_source);
		bundle.putString("adFormat", ad_format);
		AppLogger.LogEvent("Ad_Impression_Revenue", bundle, 1);

	}

	/**
	 * The total is stored as a string under TaichiTroasCache. A cache of 0.006 plus 0.005 gives
	 * 0.011, which reaches 0.01, so 0.011 is reported and the cache resets to 0; 0.006 plus 0.002
	 * gives 0.008, which is stored instead.
	 */
	private static void addToTotalRevenue(double revenue) {
		LogUtils.d(ROAS_TAG + "roasMean2,revenue=" + revenue);
		double cachedRevenue = Double.parseDouble(SPUtils.getString("TaichiTroasCache", "0"));
		LogUtils.d(ROAS_TAG + "roasMean2,TaichiTroas=" + cachedRevenue);
		double totalRevenue = cachedRevenue + revenue;
		LogUtils.d(ROAS_TAG + "roasMean2,total=" + totalRevenue);
		if (totalRevenue >= 0.0100) {
			LogTaichiTroasFirebaseAdRevenueEvent(totalRevenue);
			SPUtils.put("TaichiTroasCache", String.valueOf(0));
		} else {
			SPUtils.put("TaichiTroasCache", String.valueOf(totalRevenue));
		}
	}

	/**
	 * Logs the single impression first, then folds it into the running total.
	 */
	public static void logRoasRevenue(double revenue, String ad_source, String ad_format) {
		LogUtils.d(ROAS_TAG + "type=" + ad_format + ",revenue=" + revenue);
		logImpressionRevenue(revenue, ad_source, ad_format);
		addToTotalRevenue(revenue);
	}

	/**
	 * Sends revenue in USD, tagged with the ad's network, unit and placement.
	 */
	public static void trackAdRevenue(MaxAd ad) {
		AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue(AdjustConfig.AD_REVENUE_APPLOVIN_MAX);
		adjustAdRevenue.setRevenue(ad.getRevenue(), "USD");
		adjustAdRevenue.setAdRevenueNetwork(ad.getNetworkName());
		adjustAdRevenue.setAdRevenueUnit(ad.getAdUnitId());
		adjustAdRevenue.setAdRevenuePlacement(ad.getPlacement());
		Adjust.trackAdRevenue(adjustAdRevenue);
	}
}
