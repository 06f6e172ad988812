/*
 * Checks the ad rules without the game: AdManager.canShowAd, cooldowns, splash and feed helpers,
 * id rotation, call throttling, revenue caching and AppLogger routing. setUp resets shared static
 * state: Utils gets the application, the interstitial cooldown is switched off with -1 and
 * recorded events are cleared. Online settings per ad type are injected with adConfig, while
 * counters such as impression counts live in the map from getCurrentAdConfigs, which tests write
 * to fake earlier impressions. Results are read from recorded analytics events through fb and
 * names.
 */
package com.torvotia.general.ad;

import static com.torvotia.general.ad.AdTestKit.adConfig;
import static com.torvotia.general.ad.AdTestKit.fb;
import static com.torvotia.general.ad.AdTestKit.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.applovin.sdk.AppLovinEventService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvotia.general.BaseConfig;
import com.torvotia.general.lifecycle.ActivityLifecycleTracker;
import com.torvotia.general.utils.AppLogger;
import com.torvotia.general.utils.Config;
import com.torvotia.general.utils.SPUtils;
import com.torvotia.general.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The ad rules on their own: a plain application, the ad SDK never initialised, so no load ever fills. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class AdRulesTest {
    @Before
    public void setUp() {
        Utils.init(RuntimeEnvironment.getApplication());
        BaseConfig.idIsNull("");
        // -1 means no pending cooldown check; the cooldown test shows canShowAd sets it back to -1
        // after one use.
        AdManager.interDefaultCdTime = -1;
        AdTestKit.clearEvents();
    }

    @Test
    public void canShowAdChecksSwitchCapacityIntervalsAndTimes() throws Exception {
        adConfig("off", "swi:0");
        assertFalse(AdManager.canShowAd("off"));
        // With no online config, "time" passes but "banner" is refused, so the default depends on
        // the type.
        adConfig("time", null);
        assertTrue(AdManager.canShowAd("time"));
        assertFalse(AdManager.canShowAd("banner"));

        Map<String, Object> counters = Config.getInstance().getCurrentAdConfigs();
        adConfig("cap", "swi:1,impCapacity:2");
        // With impCapacity 2, a count of 2 still passes and a count of 3 is refused.
        counters.put("capImpCapacity", 2);
        assertTrue(AdManager.canShowAd("cap"));
        counters.put("capImpCapacity", 3);
        assertFalse(AdManager.canShowAd("cap"));

        adConfig("iv", "swi:1,startInterval:2,impInterval:1");
        List<Boolean> passes = new ArrayList<>();
        // startInterval 2 and impInterval 1 give false, true, false, true, false, true: the first
        // call is refused, then every other one passes, so refused calls are counted too.
        for (int i = 0; i < 6; i++) passes.add(AdManager.canShowAd("iv"));
        assertEquals(Arrays.asList(false, true, false, true, false, true), passes);

        adConfig("start", "swi:1,startTime:60");
        // startTime 60 refuses at once in a fresh test.
        assertFalse(AdManager.canShowAd("start"));
        adConfig("imp", "swi:1,impTime:60");
        // Last impression 30 s ago with impTime 60 is refused; 61 s ago passes.
        counters.put("impShowMillis", System.currentTimeMillis() - 30_000L);
        assertFalse(AdManager.canShowAd("imp"));
        counters.put("impShowMillis", System.currentTimeMillis() - 61_000L);
        assertTrue(AdManager.canShowAd("imp"));
    }

    @Test
    public void cooldownDecidesOneInterstitialCheckBeforeTheSwitch() throws Exception {
        adConfig("time", "swi:0");
        // Seconds, the same unit as interCloseTime.
        int now = (int) (System.currentTimeMillis() / 1000);
        InterstitialAd.interCloseTime = now - 10;
        AdManager.interDefaultCdTime = 30;
        // Closed 10 s ago with a 30 s cooldown: refused even though the switch is off, and the
        // cooldown is reset to -1 by this one check.
        assertFalse(AdManager.canShowAd("time"));
        assertEquals(-1, AdManager.interDefaultCdTime);

        InterstitialAd.interCloseTime = now - 40;
        AdManager.interDefaultCdTime = 30;
        // Closed 40 s ago, 40 >= 30, so it passes despite swi:0; the next call has cooldown -1 and
        // falls back to the switch, which refuses it.
        assertTrue(AdManager.canShowAd("time"));
        assertFalse(AdManager.canShowAd("time"));
    }

    @Test
    public void splashFollowsItsSwitchAndRetriesOnlyInMode1() throws Exception {
        SPUtils.put("SPLASH_PLACEMENT_ID", "splash-unit");
        adConfig("splash", "swi:0,mode:1");
        // getMode reads mode 1 from the online config even with the switch off.
        assertEquals(1, SplashAdHelper.getMode());
        SplashAdHelper.showAd();
        assertEquals("notMatch", fb("adSplashShowFailed").get(0).getString("failureReason"));

        adConfig("splash", null);
        // Without an online config the splash switch and mode come from the saved keys splash_swi
        // and splash_mode.
        assertFalse(AdManager.canShowAd("splash"));
        SPUtils.put("splash_swi", 1);
        SPUtils.put("splash_mode", 1);
        assertTrue(AdManager.canShowAd("splash"));

        // A tracked, resumed activity gives showAd a screen in front.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        Robolectric.buildActivity(Activity.class).setup();
        for (int mode = 1; mode >= 0; mode--) {
            SPUtils.put("splash_mode", mode);
            // tryNum is reset so each mode starts its retries from zero.
            SplashAdHelper.tryNum = 0;
            AdTestKit.clearEvents();
            SplashAdHelper.showAd();
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            // No load ever fills, so mode 1 retries and fails four times in 10 s, while mode 0
            // fails once.
            assertEquals(mode == 1 ? 4 : 1, fb("adSplashShowFailed").size());
        }
    }

    @Test
    public void feedControlValuesComeFromTheNativeSettings() throws Exception {
        // -1 values fall back to the defaults 1, 5, 0 and 1 for switch, delay, chance and close.
        adConfig("native", "swi:-1,delay:-1,chance:-1,close:-1");
        FeedAdHelper.getFeedAdControl();
        assertEquals(Arrays.asList(1, 5, 0, 1), feedControl());
        adConfig("native", "swi:0,delay:2,chance:2500,close:0");
        FeedAdHelper.getFeedAdControl();
        adConfig("native", null);
        // With the config removed, the previously read values 0, 2, 2500 and 0 are kept.
        FeedAdHelper.getFeedAdControl();
        assertEquals(Arrays.asList(0, 2, 2500, 0), feedControl());

        SPUtils.put("NATIVE_FEED_ID", "feed-unit");
        FeedAdHelper.showAd("center", "0", "", "");
        // The switch is 0, so showAd reports "notMatch" in "other".
        assertEquals("notMatch", fb("adFeedShowfailed").get(0).getString("other"));
    }

    private static List<Integer> feedControl() {
        return Arrays.asList(FeedAdHelper.feedControlSwitch, FeedAdHelper.feedControlDelay,
                FeedAdHelper.feedControlChance, FeedAdHelper.feedControlClose);
    }

    @Test
    public void idsAreMissingWhenEmptyOrOneAndSeveralIdsTakeTurns() {
        // Both "" and "1" count as missing, as does a key never saved.
        for (String id : new String[]{"", "1"}) {
            SPUtils.put("BANNER_PLACEMENT_ID", id);
            assertTrue(BaseConfig.idIsNull("BANNER_PLACEMENT_ID"));
        }
        assertTrue(BaseConfig.idIsNull("NO_SUCH_ID"));
        SPUtils.put("BANNER_PLACEMENT_ID", "unit-a");
        assertFalse(BaseConfig.idIsNull("BANNER_PLACEMENT_ID"));

        StringBuilder turns = new StringBuilder();
        // With last argument 1 the ids are used in turn: seven calls give "abcabca".
        for (int i = 0; i < 7; i++) turns.append(AdUtils.getMoreId(9, "a,b,c", 1));
        assertEquals("abcabca", turns.toString());
        assertTrue(Arrays.asList("a", "b", "c").contains(AdUtils.getMoreId(8, "a,b,c", 0)));
        assertEquals("x", AdUtils.getMoreId(8, "x", 1));
        // A list with no real ids, or last argument 2, yields "0".
        assertEquals("0", AdUtils.getMoreId(8, ",", 0));
        assertEquals("0", AdUtils.getMoreId(8, "a,b", 2));
    }

    @Test
    public void showCallsOfOneKindWithin100msAreDropped() throws InterruptedException {
        // Within 100 ms only the first call of each kind is kept: one interstitial and one banner
        // request, while "CD:30" still sets the cooldown to 30.
        AdSDK.ShowInterstitial("normal", true, "CD:30");
        AdSDK.ShowInterstitial("normal");
        AdSDK.ShowBanner();
        AdSDK.ShowBanner("up");
        assertEquals(30, AdManager.interDefaultCdTime);
        assertEquals(1, fb("adInterRequest").size());
        assertEquals(1, fb("adBannerRequest").size());
        long sinceAdjustInit = System.currentTimeMillis() / 1000;
        // firsttime is within 2 of the current epoch second.
        assertEquals(sinceAdjustInit, Long.parseLong(fb("adInterRequest").get(0).getString("firsttime")), 2);

        // 150 ms later the 100 ms window has passed, so the next banner call is kept.
        Thread.sleep(150);
        AdSDK.ShowBanner();
        assertEquals(2, fb("adBannerRequest").size());
    }

    @Test
    public void revenueIsCachedUntilTheTotalReachesOneCent() {
        // 0.004 is logged per impression but is below one cent, so it is only cached as "0.004".
        com.torvotia.general.AdSDK.logRoasRevenue(0.004, "net", "BANNER");
        assertEquals(1, fb("Ad_Impression_Revenue").size());
        assertEquals(0, fb("Total_Ads_Revenue_001").size());
        assertEquals("0.004", SPUtils.getString("TaichiTroasCache"));

        // 0.004 + 0.007 = 0.011 reaches one cent: the total event carries 0.011 and the cache is
        // reset to "0".
        com.torvotia.general.AdSDK.logRoasRevenue(0.007, "net", "BANNER");
        assertEquals(0.011, fb("Total_Ads_Revenue_001").get(0).getDouble("value"), 1e-9);
        assertEquals("0", SPUtils.getString("TaichiTroasCache"));
    }

    @Test
    public void appLoggerRoutesEventsByType() {
        // Type 1 goes only to Firebase, 2 only to AppLovin, 3 and 5 to both, 4 to neither.
        for (int type = 1; type <= 5; type++) AppLogger.logEventByType(type, "e" + type);
        assertEquals(Arrays.asList("e1", "e3", "e5"), names(FirebaseAnalytics.events));
        assertEquals(Arrays.asList("e2", "e3", "e5"), names(AppLovinEventService.events));

        Bundle bundle = new Bundle();
        bundle.putInt("level", 3);
        AppLogger.logEventWithBundleByType(2, "b2", bundle);
        assertFalse(names(FirebaseAnalytics.events).contains("b2"));
        // Index 3 because e2, e3 and e5 came first; the int level arrives as the string "3".
        assertEquals("3", AppLovinEventService.events.get(3).getValue().get("level"));
    }

    @Test
    public void timedOutLoadsRetryUpToTheLimitThenFreeTheGate() {
        SPUtils.put("REWARD_VIDEO_PLACEMENT_ID", "rv-unit");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no fill, each timed-out load is retried: reLoad 0, 1, 2, three attempts within 60
        // s.
        RewardVideoAdHelper.loadAd(activity);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        List<Integer> attempts = new ArrayList<>();
        for (Bundle b : fb("adRVLoad")) attempts.add(b.getInt("reLoad"));
        assertEquals(Arrays.asList(0, 1, 2), attempts);

        // After the retries are spent, a new loadAd is let through at once and adds a fourth
        // event.
        RewardVideoAdHelper.loadAd(activity);
        assertEquals(4, fb("adRVLoad").size());

        // A spent native load cycle leaves the next one its full retries.
        SPUtils.put("NATIVE_PLACEMENT_ID", "native-unit");
        NativeAdHelper.loadAd(activity);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        NativeAdHelper.loadAd(activity);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        attempts.clear();
        for (Bundle b : fb("adNatLoad")) attempts.add(b.getInt("reLoad"));
        assertEquals(Arrays.asList(0, 1, 2, 0, 1, 2), attempts);

        // Waiting for a video shows the loading dialog over the screen in front at the time.
        ActivityLifecycleTracker tracker = new ActivityLifecycleTracker();
        tracker.onActivityResumed(activity);
        // The first call shows the loading dialog over activity; after 6 s the next call shows it
        // over next, the one resumed at that time.
        RewardVideoAdHelper.showAdUntilTimeout(null);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        tracker.onActivityResumed(next);
        RewardVideoAdHelper.showAdUntilTimeout(null);
        assertSame(next, ShadowDialog.getLatestDialog().getOwnerActivity());
        tracker.onActivityDestroyed(next);
    }
}
