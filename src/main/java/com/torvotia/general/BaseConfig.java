/*
 * Holds ad placement IDs taken from BuildConfig and serves them through SPUtils preferences. The
 * first getId or idIsNull call in a process runs init, which writes each ID to preferences under
 * its field name, overwriting stored values; later lookups read preferences only.
 */
package com.torvotia.general;

import com.torvotia.general.utils.SPUtils;

public class BaseConfig {

    public static String SPLASH_PLACEMENT_ID = BuildConfig.SPLASH_PLACEMENT_ID;
    public static String BANNER_PLACEMENT_ID = BuildConfig.BANNER_PLACEMENT_ID;
    public static String NATIVE_PLACEMENT_ID = BuildConfig.NATIVE_PLACEMENT_ID;
    public static String INTERSTITIAL_PLACEMENT_ID = BuildConfig.INTERSTITIAL_PLACEMENT_ID;
    public static String NATIVE_FEED_ID = BuildConfig.NATIVE_FEED_ID;
    public static String REWARD_VIDEO_PLACEMENT_ID = BuildConfig.REWARD_VIDEO_PLACEMENT_ID;
    public static String BANNER_PLACEMENT_ID_2 = BuildConfig.BANNER_PLACEMENT_ID_2;
    /**
     * Not written to preferences by init.
     */
    public static String ORIENTATION = "0";
    public static String INTERSTITIAL_PLACEMENT_ID_2 = BuildConfig.INTERSTITIAL_PLACEMENT_ID_2;
    public static String REWARD_VIDEO_PLACEMENT_ID_2 = BuildConfig.REWARD_VIDEO_PLACEMENT_ID_2;
    /**
     * Static, so it resets with each process and the IDs are written again on the next lookup.
     */
    private static boolean isInit = false;

    public static String getId(String key) {
        if(!isInit){
            init();
        }
        return SPUtils.getString(key);
    }

    /**
     * Null, an empty string and the value "1" all count as no ID.
     */
    public static boolean idIsNull(String key){
        if(!isInit){
            init();
        }
        String id = SPUtils.getString(key);
        if (id == null || id.equals("1") || id.equals("")){
            return true;
        }
        return false;
    }

    private static void init(){
        SPUtils.put("SPLASH_PLACEMENT_ID",BaseConfig.SPLASH_PLACEMENT_ID);
        SPUtils.put("BANNER_PLACEMENT_ID",BaseConfig.BANNER_PLACEMENT_ID);
        SPUtils.put("NATIVE_PLACEMENT_ID",BaseConfig.NATIVE_PLACEMENT_ID);
        SPUtils.put("INTERSTITIAL_PLACEMENT_ID",BaseConfig.INTERSTITIAL_PLACEMENT_ID);
        SPUtils.put("NATIVE_FEED_ID",BaseConfig.NATIVE_FEED_ID);
        SPUtils.put("REWARD_VIDEO_PLACEMENT_ID",BaseConfig.REWARD_VIDEO_PLACEMENT_ID);
        SPUtils.put("BANNER_PLACEMENT_ID_2",BaseConfig.BANNER_PLACEMENT_ID_2);
        SPUtils.put("INTERSTITIAL_PLACEMENT_ID_2",BaseConfig.INTERSTITIAL_PLACEMENT_ID_2);
        SPUtils.put("REWARD_VIDEO_PLACEMENT_ID_2",BaseConfig.REWARD_VIDEO_PLACEMENT_ID_2);
        isInit = true;
    }
}
