/*
 * Shows an app-open ad each time the whole process comes back to the foreground, unless an ad was
 * clicked within the last 30 seconds. Building an instance registers it with the process
 * lifecycle, so onStart runs on each process start event. setAdClickTime records the click that
 * holds back the next ad, and the ad itself is posted to the UI thread.
 */
package com.torvotia.general.ad;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.ThreadUtils;

import uitasks.ShowRetryTask;

/**
 * APP开启广告
 */
public class AppOpenManager implements LifecycleObserver {
    private static boolean isFirst = true;
    /**
     * Epoch seconds of the last ad click; its start value of 0 lets the first foregrounding pass
     * the 30 s check.
     */
    private static int adClickTime = 0;

    public AppOpenManager() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public static void firstSplash() {
        if(isFirst) {
            LogUtils.d("AppOpenManager.Splash");
            isFirst = false;
        }
    }

    public static LifecycleOwner getLifecycleOwner() {
        return ProcessLifecycleOwner.get();
    }

    public static void setAdClickTime() {
        adClickTime = (int) (System.currentTimeMillis() / 1000);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        try {
            int nowTime = (int) (System.currentTimeMillis() / 1000);
            // Example: a click at 1000 s and a return at 1020 s gives 20, not over 30, so no ad is
            // shown; a return at 1031 s shows one.
            boolean ret = (nowTime - adClickTime > 30);
            LogUtils.d("Back to app," + ret);
            if(ret) {
                ThreadUtils.runOnUiThread(ShowRetryTask.showAppOpen);
            }
        } catch (Exception e) {
            LogUtils.e("AppOpenManager error=" + e);
        }
    }
}
