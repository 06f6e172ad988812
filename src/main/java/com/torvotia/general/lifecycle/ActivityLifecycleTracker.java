/*
 * Keeps a weak reference to the latest activity created, started or resumed. A static field shares
 * it across every tracker instance, and it is cleared when that same activity is destroyed.
 */
package com.torvotia.general.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.torvotia.general.track.DeepLinkSDK;
import com.torvotia.general.utils.AppUtils;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity in front; registered by the start. Also captures the game activity's launch link.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Weak, so this reference alone does not keep an activity in memory.
     */
    private static WeakReference<Activity> current = new WeakReference<>(null);

    public static Activity getCurrentActivity() {
        return current.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        current = new WeakReference<>(activity);
        if (AppUtils.isGameActivity(activity)) DeepLinkSDK.onGameActivityCreated(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    /**
     * Pausing and stopping leave the reference alone, so in the background it still names the last
     * resumed activity.
     */
    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the current activity clears it: with B over A, destroying A keeps B, and destroying
        // B leaves null until A starts again.
        if (current.get() == activity) current = new WeakReference<>(null);
    }
}
