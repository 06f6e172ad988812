/*
 * Opens the game and checks that start-up initialises the ad SDK, preloads every ad kind and saves
 * the interstitial id. Taking the game to the background and back shows the app-open ad once;
 * after setAdClickTime, the same round trip shows nothing more while the splash ad stays loaded.
 */
package com.torvotia.general.ad;

import static com.torvotia.general.ad.AdTestKit.fb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.torvotia.example.Game;
import com.torvotia.example.GameActivity;
import com.torvotia.general.BuildConfig;
import com.torvotia.general.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start, and the app-open ad when the game comes back to the front. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    @Test
    public void startPreloadsAdsAndReturningShowsTheAppOpenAd() throws Exception {
        ActivityController<GameActivity> game = Game.open(new Intent());
        AdTestKit.idle(2000);
        assertTrue(com.torvotia.general.AdSDK.isInit());
        assertTrue(BannerAdHelper.isAdLoaded() && InterstitialAdHelper.isAdLoaded() && RewardVideoAdHelper.isAdLoaded());
        assertTrue(NativeAdHelper.isAdLoaded() && FeedAdHelper.isAdLoaded() && SplashAdHelper.isAdLoaded());
        // The saved id equals the build's own interstitial id.
        assertEquals(BuildConfig.INTERSTITIAL_PLACEMENT_ID, SPUtils.getString("INTERSTITIAL_PLACEMENT_ID"));

        game.pause().stop();
        AdTestKit.idle(1000);
        game.restart().start().resume();
        AdTestKit.idle(1000);
        // One return to the front, one app-open show.
        assertEquals(1, fb("adSplashShow").size());

        // A recent ad click blocks the next app-open show, so the count stays at 1.
        AppOpenManager.setAdClickTime();
        game.pause().stop();
        AdTestKit.idle(1000);
        game.restart().start().resume();
        AdTestKit.idle(1000);
        assertTrue(SplashAdHelper.isAdLoaded());
        assertEquals(1, fb("adSplashShow").size());
    }
}
