/*
 * Static values: platform names, entry activity class names per engine, an Adjust token and
 * attribution keys, splash setting keys, and network defaults.
 */
package com.torvotia.general;

public class Constants {
    public static final String PLATFORM_COCOS = "cocos";
    public static final String PLATFORM_UNITY = "unity";
    public static final String PLATFORM_APP = "app";
    public static final String PLATFORM_LAYA = "laya";

    public static final String COCOS_ACTIVITY_NAME = "org.cocos2dx.javascript.AppActivity";
    public static final String UNITY_ACTIVITY_META = "unityplayer.UnityActivity";
    public static final String LAYA_ACTIVITY_NAME = "demo.MainActivity";


    public static final String ADJUST_APP_TOKEN = "YOUR_ADJUST_APP_TOKEN";
    public static final String ADJUST_NETWORK = "adjust_network";
    public static final String ADJUST_CAMPAIGN = "adjust_campaign";
    public static final String ADJUST_ADGROUP = "adjust_adgroup";
    public static final String ADJUST_CREATIVE = "adjust_creative";

    public static final String SPLASH_MODE = "splash_mode";
    public static final String SPLASH_SWI = "splash_swi";

    /**
     * Network settings are public and non-final, so they can be changed at run time.
     */
    public static String baseUrl = "https://cdn.example/";
    public static String baseSecretKey = "";
    public static int defaultRetryLimit = 3;
    public static int defaultTimeout =  5;

    /**
     * Public and non-final, so these switches can be flipped at run time.
     */
    public static boolean TEXT_FUNCTION_SWITCH = true;
    public static boolean TEXT_FUNCTION_SWITCH_2 = true;

    public static String IS_USE_PAY = "ture111687";

}
