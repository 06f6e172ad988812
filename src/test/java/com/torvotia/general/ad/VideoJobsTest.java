/*
 * A single test for rewarded video, from the first moment after the game opens to paid
 * impressions. Before loading, the check shows an error toast and a show call fails; waiting for
 * the video shows a loading dialog until it plays. A later show with JSON extras plays and puts
 * the spot into its request event, and the revenue events and cached total are checked last.
 */
package com.torvotia.general.ad;

import static com.torvotia.general.ad.AdTestKit.fb;
import static com.torvotia.general.ad.AdTestKit.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.torvotia.example.Game;
import com.torvotia.general.ui.LoadingDialog;
import com.torvotia.general.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Rewarded video and its revenue, the game calling as soon as its activity is up (the ad SDK has
 * not answered yet).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    @Test
    public void rewardedVideoFailsUntilLoadedThenPlaysAndPays() throws Exception {
        Game.open(new Intent());
        assertEquals(false, Game.call(0, "isVideoLoaded"));
        // The failed check also shows this toast.
        assertEquals(AdSDK.TIPS_RV_ERROR, ShadowToast.getTextOfLatestToast());
        Game.call(0, "ShowVideo");
        assertEquals("AfterPlayVideo:fail", last(Game.heard()));

        // Waiting past the 100 ms window keeps this call from being dropped as the same kind as
        // ShowVideo.
        Thread.sleep(150);
        Game.call(0, "ShowVideoUntilTimeout");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog && dialog.isShowing());
        // The video is ready and plays within 6 s of fake time, closing the dialog.
        AdTestKit.idle(6000);
        assertFalse(dialog.isShowing());
        assertEquals("AfterPlayVideo:success", last(Game.heard()));

        assertEquals(true, Game.call(0, "isVideoLoaded"));
        Game.call(0, "ShowVideo", "{\"spot\":\"shop\"}");
        AdTestKit.idle(1000);
        // Three answers in all: fail, success, success.
        assertEquals(3, Game.heard().size());
        assertEquals("AfterPlayVideo:success", last(Game.heard()));
        Bundle request = last(fb("adRVRequest"));
        assertEquals("shop", request.getString("spot"));
        // firsttime here is under 60.
        assertTrue(Integer.parseInt(request.getString("firsttime")) < 60);

        assertEquals("RV", last(fb("adRevenue")).getString("adType"));
        List<Bundle> paid = fb("Ad_Impression_Revenue");
        assertEquals(2, paid.size());
        assertEquals("REWARDED", paid.get(1).getString("adFormat"));
        double total = paid.get(0).getDouble("value") + paid.get(1).getDouble("value");
        // The cache holds the sum of both impressions, so no total has been sent yet.
        assertEquals(total, Double.parseDouble(SPUtils.getString("TaichiTroasCache")), 1e-9);
    }
}
