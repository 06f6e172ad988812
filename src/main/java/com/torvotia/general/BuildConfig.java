package com.torvotia.general;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.torvotia.general";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "applovinUnity";
  public static final String FLAVOR_AD = "applovin";
  public static final String FLAVOR_PLATFORM = "unity";
  public static final String APP_ID = "";
  public static final String APP_KEY = "";
  public static final String SPLASH_PLACEMENT_ID = "YOUR_ADMOB_SPLASH_AD_UNIT_ID";
  public static final String SPLASH_PLACEMENT_ID_2 = "YOUR_MAX_SPLASH_AD_UNIT_ID";
  public static final String BANNER_PLACEMENT_ID = "";
  public static final String NATIVE_PLACEMENT_ID = "";
  public static final String REWARD_INTERSTITIAL_PLACEMENT_ID = "";
  public static final String INTERSTITIAL_PLACEMENT_ID = "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID";
  public static final String NATIVE_FEED_ID = "";
  public static final String REWARD_VIDEO_PLACEMENT_ID = "YOUR_MAX_REWARDED_AD_UNIT_ID";
  public static final String BANNER_PLACEMENT_ID_2 = "";
  public static final String NATIVE_PLACEMENT_ID_2 = "";
  public static final String NATIVE_FEED_ID_2 = "";
  public static final String INTERSTITIAL_PLACEMENT_ID_2 = "";
  public static final String REWARD_VIDEO_PLACEMENT_ID_2 = "";
  public static final String REWARD_INTERSTITIAL_PLACEMENT_ID_2 = "";
}
