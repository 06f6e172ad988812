/*
 * Checks Config against the shipped settings. fetch gives the stored string, or "" for a missing
 * key. getIntFetch parses the number, or returns the given default when the key is missing.
 * launchMillis comes back as a Long. banner has no AdConfig, while backToGame has one with a 2000
 * delay. Every ad kind may show, and FeedAdHelper's feed switch and delay end up as 1 and 3.
 */
package com.torvotia.general.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torvotia.general.ad.AdManager;
import com.torvotia.general.ad.FeedAdHelper;
import com.torvotia.general.bean.AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class ConfigTest {
    @Test
    public void shippedSettingsAreReadAndLetEachAdKindShow() {
        Utils.init(RuntimeEnvironment.getApplication());
        Config config = Config.getInstance();
        assertEquals("5", config.fetch("time_out"));
        assertEquals("", config.fetch("no_such_key"));
        assertEquals(3, config.getIntFetch("retry_limit", 0));
        assertEquals(7, config.getIntFetch("no_such_key", 7));
        assertTrue(config.getCurrentAdConfigs().get("launchMillis") instanceof Long);
        assertNull(config.getAdConfig("banner"));

        AdConfig backToGame = config.getAdConfig("backToGame");
        assertEquals("backToGame", backToGame.getType());
        assertEquals(2000, backToGame.getDelay());
        for (String type : new String[]{"splash", "normal", "time", "interval", "backToGame"}) {
            assertTrue(type, AdManager.canShowAd(type));
        }
        // Called only for its effect: the result is dropped and the static fields below are read
        // instead.
        FeedAdHelper.getFeedAdControl();
        assertEquals(1, FeedAdHelper.feedControlSwitch);
        assertEquals(3, FeedAdHelper.feedControlDelay);
    }
}
