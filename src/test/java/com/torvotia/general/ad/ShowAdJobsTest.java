/*
 * Shows each ad kind through the bridge over the game's content view, then again with another
 * screen in front. holder() finds an ad by looking for a FrameLayout among the content's direct
 * children whose first child is the wanted ad view class. Banner placement, reuse and closing,
 * native gravity, feed size and its delayed close icon, and the splash and feed show events are
 * checked in turn on one shared game.
 */
package com.torvotia.general.ad;

import static com.torvotia.general.ad.AdTestKit.fb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Bundle;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.torvotia.example.Game;
import com.torvotia.example.GameActivity;
import com.torvotia.general.R;
import com.torvotia.general.utils.SizeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Banner, native, feed and splash ads over the game's activity, then over another screen. */
@RunWith(RobolectricTestRunner.class)
public class ShowAdJobsTest {
    @Test
    public void eachAdKindShowsOverTheGame() throws Exception {
        GameActivity game = Game.start();
        ViewGroup content = game.findViewById(android.R.id.content);
        Game.call("ShowBanner", "up");
        FrameLayout banner = holder(content, MaxAdView.class);
        // "up" puts the banner at the top, centred.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(1, fb("adBannerShow").size());
        View shown = banner.getChildAt(0);
        Game.call("ShowBanner");
        // Showing again reuses the same ad view instead of adding a new one.
        assertSame(shown, holder(content, MaxAdView.class).getChildAt(0));
        Game.call("CloseBanner");
        assertEquals(0, banner.getChildCount());
        // Two fills recorded by the time the banner is closed.
        assertEquals(2, fb("adBannerFill").size());

        Game.call("ShowNative");
        FrameLayout nativeAd = holder(content, TemplateView.class);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) nativeAd.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);

        Game.call(500, "ShowFeedNative", "center", "1", "1");
        FrameLayout feed = holder(content, MaxNativeAdView.class);
        // The feed holder is 280 dp high; its close icon stays hidden until 3 s have passed.
        assertEquals(SizeUtils.dp2px(280), feed.getLayoutParams().height);
        View close = feed.findViewById(R.id.icon_image_close);
        assertEquals(View.GONE, close.getVisibility());
        Game.idle(3000);
        assertEquals(View.VISIBLE, close.getVisibility());

        Game.call("showSplash");
        assertEquals(1, fb("adSplashShow").size());
        assertEquals(1, fb("adFeedShow").size());

        // Another screen in front: the shared containers follow it.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup otherContent = other.findViewById(android.R.id.content);
        // Two calls each with another screen in front; holder throws unless the ad has moved into
        // that screen's content.
        Game.call(500, "ShowNative");
        Game.call("ShowNative");
        holder(otherContent, TemplateView.class);
        // Every native fill so far came from a fresh load.
        for (Bundle fill : fb("adNatFill")) assertEquals("load", fill.getString("loadType"));
        Game.call("ShowFeedNative", "center", "1", "1");
        Game.call("ShowFeedNative", "center", "1", "1");
        holder(otherContent, MaxNativeAdView.class);
    }

    /**
     * Only the first child of each direct child is checked; no match throws an AssertionError
     * naming the ad class.
     */
    private static FrameLayout holder(ViewGroup content, Class<? extends View> ad) {
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v instanceof FrameLayout && ((FrameLayout) v).getChildCount() > 0 && ad.isInstance(((FrameLayout) v).getChildAt(0))) {
                return (FrameLayout) v;
            }
        }
        throw new AssertionError("no " + ad.getSimpleName() + " over the game");
    }
}
