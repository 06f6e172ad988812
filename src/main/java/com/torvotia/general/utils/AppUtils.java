/*
 * Reads app facts from Android through the context held by Utils: the locale language, whether a
 * package is built debuggable, and whether an activity's manifest entry has a given meta-data key.
 * The lookups return false instead of throwing when the package or activity is not found.
 */
package com.torvotia.general.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * 应用程序工具类
 */
public class AppUtils {

    /**
     * 获取区域语言
     */
    public static String getLanguage() {
        return Utils.getContext().getResources().getConfiguration().locale.getLanguage();
    }

    public static boolean isAppDebug() {
        return isAppDebug(Utils.getContext().getPackageName());
    }

    /**
     * 判断是否是unity发布的游戏
     */
    public static boolean isGameActivity(Activity activity) {
        // An activity counts as a game when its own manifest meta-data contains the
        // unityplayer.UnityActivity key.
        return metadataContainsKey(activity.getClass().getName(), "unityplayer.UnityActivity");
    }

    public static boolean metadataContainsKey(String activityClassName, String metaDataKey) {
        PackageManager packageManager = Utils.getContext().getPackageManager();
        ComponentName componentName = new ComponentName(Utils.getContext(), activityClassName);
        try {
            // GET_META_DATA is needed for metaData to be filled; an activity with no meta-data
            // gives null, which is treated as a missing key.
            Bundle metaData = packageManager.getActivityInfo(componentName,
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.containsKey(metaDataKey)) {
                return true;
            }
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isAppDebug(String packageName) {
        // An empty or null package name returns false before any lookup.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            PackageManager packageManager = Utils.getContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            return (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
