/*
 * Runs once per process: it stores the context, registers a lifecycle tracker, then initialises
 * the attribution and ad SDKs. Payment setup and the first loads of every ad format wait for the
 * game activity's creation, since they take that activity.
 */
package com.torvotia.general;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.torvotia.general.ad.AppOpenManager;
import com.torvotia.general.ad.BannerAdHelper;
import com.torvotia.general.ad.FeedAdHelper;
import com.torvotia.general.ad.InterstitialAdHelper;
import com.torvotia.general.ad.NativeAdHelper;
import com.torvotia.general.ad.RewardVideoAdHelper;
import com.torvotia.general.ad.SplashAdHelper;
import com.torvotia.general.lifecycle.ActivityLifecycleTracker;
import com.torvotia.general.track.AdjustSDK;
import com.torvotia.general.track.IapPaySDK;
import com.torvotia.general.utils.AppUtils;
import com.torvotia.general.utils.Utils;

/**
 * The start: the game's manifest names this Application. It initialises the SDKs and, when the
 * game's activity is created, sets up payment and the first ad loads.
 */
public class SdkApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first; EventBroadcaster later reads this context back through Utils.getContext.
        Utils.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The super call records the activity as current and handles its launch link
                // before the ads load.
                super.onActivityCreated(activity, savedInstanceState);
                // Every creation of the game activity, including a recreation, repeats this setup.
                if (!AppUtils.isGameActivity(activity)) {
                    return;
                }
                IapPaySDK.getInstance().init(activity);
                BannerAdHelper.loadAd(activity);
                InterstitialAdHelper.loadAd(activity);
                RewardVideoAdHelper.loadAd(activity);
                NativeAdHelper.loadAd(activity);
                FeedAdHelper.loadAd(activity);
                SplashAdHelper.loadAd(activity);
            }
        });
        AdjustSDK.initSDK(this);
        AdSDK.initSDK(this, BuildConfig.APP_ID, BuildConfig.APP_KEY);
        new AppOpenManager();
    }
}
