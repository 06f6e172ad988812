/*
 * Wraps a single MaxAdView banner and connects its callbacks to the listeners passed in. loadAd
 * waits for the SDK to initialize by rechecking every second, then creates a fresh view that spans
 * the full width and is 50 dp tall, binds one listener to it, and starts a load with the view
 * hidden and auto refresh stopped. That listener sends fill and load failures to the
 * AdLoadListener from loadAd, and sends display, click, close and display failures to the
 * AdShowListener from showAd, reporting revenue on each display. showAd needs a view created by an
 * earlier loadAd. Closing the ad destroys the view.
 */
package com.torvotia.general.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.torvotia.general.AdSDK;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.SizeUtils;
import com.torvotia.general.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class BannerAd implements Ad {

    private static final String TAG = "BannerAd.";
    /**
     * Current banner view. It is null before the first load and after destroy, and a null view
     * makes isLoaded() report false.
     */
    private MaxAdView mATAdView;
    /**
     * Set by showAd so that destroy can detach the view from the container it was shown in.
     */
    private ViewGroup mParent;
    private AdLoadListener adLoadListener;
    private AdShowListener adShowListener;
    /**
     * Set true in onAdLoaded and never cleared in this class, so after a fill only a null view
     * turns isLoaded() false.
     */
    private final AtomicBoolean isLoaded = new AtomicBoolean();

    /**
     * Instances come only from newInstance.
     */
    private BannerAd() {

    }

    public static BannerAd newInstance() {
        return new BannerAd();
    }

    @Override
    public void destroy() {
        LogUtils.d(TAG + "destroy ad");
        // The view is detached from mParent before it is destroyed. Nulling it makes a second
        // destroy call do nothing.
        if (mATAdView != null) {
            if (mParent != null) {
                mParent.removeView(mATAdView);
            }
            mATAdView.destroy();
            mATAdView = null;
        }
    }

    public void hideAd() {
        LogUtils.d(TAG + "hide ad");
        // Stops refresh and hides the view but keeps it, so a later showAd can make it visible and
        // refresh it again.
        if (mATAdView != null) {
            mATAdView.stopAutoRefresh();
            mATAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isLoaded() {
        return mATAdView != null && isLoaded.get();
    }

    /**
     * SDK 初始化后重新加载广告
     */
    private void loadAdAfterInit(final Activity activity,
                                 final String placement,
                                 final AdLoadListener adLoadListener) {
        // Re-enters loadAd, which checks initialization again, so the one-second wait repeats
        // until the SDK is ready.
        loadAd(activity, placement, adLoadListener);
    }

    @Override
    public void loadAd(Activity activity, String placement, AdLoadListener adLoadListener) {
        if (!AdSDK.isInit()) {
            LogUtils.d(TAG + "Ad sdk not init");
            // 1秒后在主线程重新尝试
            ThreadUtils.runOnUiThreadDelayed(
                    () -> loadAdAfterInit(activity, placement, adLoadListener),1000);
            return;
        }
        // An empty id fails through onError before any view is created, so mATAdView keeps
        // whatever it held before.
        if (placement.isEmpty()) {
            if (adLoadListener != null) {
                adLoadListener.onError("PlacementId is Empty!");
            }
            return;
        }
        LogUtils.d(TAG + "start load");
        mATAdView = new MaxAdView(placement, activity);
        mATAdView.setRevenueListener(AdCallbackListener.adRevenueListener);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                SizeUtils.dp2px(50));
        mATAdView.setLayoutParams(params);
        LogUtils.d(TAG + "bind listener");
        // Binding before the listener field is stored is still in time, because load callbacks
        // only arrive after mATAdView.loadAd() is called at the end of this method.
        bindListener();
        this.adLoadListener = adLoadListener;
        // A freshly loaded banner stays hidden and does not refresh until showAd makes it visible
        // and starts refresh.
        mATAdView.stopAutoRefresh();
        mATAdView.setVisibility(View.GONE);
        mATAdView.loadAd();
    }

    private void bindListener() {
        mATAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                LogUtils.d(TAG + "onBannerLoaded");
                isLoaded.set(true);
                if (adLoadListener != null) {
                    // Passes the creative id up. BannerAdHelper uses it only when it is non-empty.
                    adLoadListener.onLoaded(ad.getCreativeId());
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                LogUtils.d(TAG + "onAdDisplayed");
                String adSource = ad.getNetworkName();
                LogUtils.d(TAG + "adSource=" + adSource);
                LogUtils.d(TAG + "waterfall=" + ad.getWaterfall());
                // Revenue is reported in USD to both trackers on every display callback, before
                // the show listener is told.
                AdManager.trackAdRevenue(ad.getRevenue(), "USD", adSource, "Banner", AdSDK.getMedSource());
                AdSDK.logRoasRevenue(ad.getRevenue(), adSource, "BANNER");
                if (adShowListener != null) {
                    adShowListener.onShown();
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                LogUtils.d(TAG + "onAdHidden");
                // The view is destroyed before onClose runs, so by the time the listener hears of
                // the close, isLoaded() is already false.
                destroy();
                if (adShowListener != null) {
                    adShowListener.onClose();
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                LogUtils.d(TAG + "onAdClicked");
                if (adShowListener != null) {
                    adShowListener.onClick();
                }
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError adapterError) {
                LogUtils.e(TAG+"getWaterfall(): "+adapterError.getWaterfall());

                if (adLoadListener != null) {
                    // The error text has the form code=<code>,errorMessage=<message>. It is built
                    // and logged only when a load listener is set.
                    String msg = "code=" + adapterError.getCode() + ",errorMessage=" + adapterError.getMessage();
                    LogUtils.e(TAG + "msg: " + msg);
                    adLoadListener.onError(msg);
                }
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError adapterError) {
                LogUtils.e(TAG+"getWaterfall(): "+adapterError.getWaterfall());

                if (adShowListener != null) {
                    // Uses the same text format as load failures but goes to the show listener.
                    String msg = "code=" + adapterError.getCode() + ",errorMessage=" + adapterError.getMessage();
                    LogUtils.e(TAG + "msg: " + msg);
                    adShowListener.onError(msg);
                }
            }

            // Collapse and expand are only logged and do not change state.
            @Override
            public void onAdCollapsed(MaxAd ad) {
                LogUtils.d(TAG + "onAdCollapsed");
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
                LogUtils.d(TAG + "onAdExpanded");
            }
        });
    }


    /**
     * Needs a view created by loadAd. A finishing or destroyed activity returns without calling
     * the show listener.
     */
    @Override
    public void showAd(final Activity activity, final ViewGroup parent, final AdShowListener adShowListener) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            LogUtils.d(TAG + "activity is finishing or destroyed,return");
            return;
        }
        mParent = parent;
        LogUtils.d(TAG + "parent is " + mParent);
        this.adShowListener = adShowListener;
        mATAdView.setVisibility(View.VISIBLE);
        mATAdView.startAutoRefresh();
        // Clears the parent so the banner becomes its only child.
        parent.removeAllViews();
        LogUtils.d(TAG + "add view to show ad");
        parent.addView(mATAdView);
    }

    /**
     * Always false, so BannerAdHelper never takes its second-banner branch.
     */
    public static boolean isHaveTwo(){
        return false;
    }
}
