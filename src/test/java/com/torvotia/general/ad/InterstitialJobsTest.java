/*
 * Runs interstitials through the bridge under their show rules and checks the native screen opened
 * when one closes. Right after opening, the interstitial fails; after more fake time it plays and
 * the close launches NativeSplashActivity, whose back button appears later and returns to the game
 * while counting one back-to-game impression. A second call with a 60 s cooldown is then refused,
 * while a plain one with JSON extras succeeds and carries them into its request event.
 */
package com.torvotia.general.ad;

import static com.torvotia.general.ad.AdTestKit.fb;
import static com.torvotia.general.ad.AdTestKit.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.torvotia.example.Game;
import com.torvotia.general.R;
import com.torvotia.general.ui.NativeSplashActivity;
import com.torvotia.general.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Interstitials under their rules, and the native screen shown when one closes. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialJobsTest {
    @Test
    public void interstitialClosesIntoNativeScreenAndCooldownRefuses() throws Exception {
        Game.open(null);
        // Called right after opening, before any interstitial has loaded, so it fails.
        Game.call(300, "ShowInterstitial", "normal");
        assertEquals("AfterPlayInterstitial:fail", last(Game.heard()));
        Game.idle(1700);
        Game.call(500, "ShowInterstitial", "normal");
        assertEquals("AfterPlayInterstitial:success", last(Game.heard()));
        // Closing the interstitial launched this screen first.
        NativeSplashActivity screen = (NativeSplashActivity) Game.launched.get(0);
        View back = screen.findViewById(R.id.back);
        assertEquals(View.INVISIBLE, back.getVisibility());
        assertTrue(((ViewGroup) screen.findViewById(R.id.fl_ad_container)).getChildAt(0) instanceof TemplateView);
        // A view with a generated id is added to the decor before the screen is started again; 2 s
        // later the back button shows.
        View generated = new View(screen);
        generated.setId(View.generateViewId());
        ((ViewGroup) screen.getWindow().getDecorView()).addView(generated);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(screen);
        Game.idle(2000);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(screen.isFinishing());
        // Leaving by back counts one impression under backToGameImpCapacity.
        assertEquals(1, Config.getInstance().getCurrentAdConfigs().get("backToGameImpCapacity"));

        // Wall-clock time has to pass here, since the gates on show calls read the system clock
        // and not the looper's fake time.
        Thread.sleep(1100);
        // An interstitial closed moments ago, so the 60 s cooldown refuses this one.
        Game.call("ShowInterstitial", "time", "true", "CD:60");
        assertEquals("AfterPlayInterstitial:fail", last(Game.heard()));
        Game.call("ShowInterstitial", "normal", "{\"spot\":\"menu\"}");
        assertEquals("AfterPlayInterstitial:success", last(Game.heard()));
        Bundle request = last(fb("adInterRequest"));
        assertEquals("menu", request.getString("spot"));
        // intertime under 60 matches a recent interstitial.
        assertTrue(Integer.parseInt(request.getString("intertime")) < 60);
    }
}
