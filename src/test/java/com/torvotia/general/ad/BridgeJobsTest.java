/*
 * A single test takes the game-to-native bridge through its jobs via Game.call: a toast before the
 * game is open, opening by deep link, config fetch and online values, config version, event
 * logging by type, network check, language, launch link, vibration and a later toast. All steps
 * share the opened game and the event recorders, so later checks rely on earlier calls;
 * GetOpenAppointLevel, for one, returns the link given to Game.open.
 */
package com.torvotia.general.ad;

import static com.torvotia.general.ad.AdTestKit.fb;
import static com.torvotia.general.ad.AdTestKit.last;
import static com.torvotia.general.ad.AdTestKit.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Vibrator;

import com.applovin.sdk.AppLovinEventService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvotia.example.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** The bridge's settings, events, device and deep-link calls, the game opened by a link. */
@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {
    @Test
    public void bridgeCallsAnswerTheGame() throws Exception {
        Game.call(0, "showToast", "before the game");
        AdTestKit.idle(100);
        assertEquals("before the game", ShadowToast.getTextOfLatestToast());
        Game.open(new Intent(Intent.ACTION_VIEW, Uri.parse("game://level/7")));
        // Two seconds of fake time let start-up finish before the config is fetched.
        AdTestKit.idle(2000);
        Game.call(0, "FetchConfig");
        assertEquals("AfterFetchConfig:success", last(Game.heard()));
        assertEquals("5", Game.call(0, "GetOnlineValue", "time_out"));

        // Both spellings of the call set the same user property.
        Game.call(0, "SetConfigVersion", "v2");
        assertEquals("v2", FirebaseAnalytics.userProperties.get("configVersion"));
        Game.call(0, "setConfigVersion", "v3");
        assertEquals("v3", FirebaseAnalytics.userProperties.get("configVersion"));

        // Name and value only: logged once to Firebase and also to AppLovin.
        Game.call(0, "LogEvent", "level_start", "3");
        // A JSON value with type 1 goes only to Firebase, with "level" read out of the JSON.
        Game.call(0, "LogEvent", "level_end", "{\"level\":3}", "1");
        // Name, key, value and type 2 go only to AppLovin.
        Game.call(0, "LogEvent", "coins", "amount", "20", "2");
        assertTrue(names(AppLovinEventService.events).contains("level_start"));
        assertEquals("3", last(fb("level_end")).getString("level"));
        assertFalse(names(AppLovinEventService.events).contains("level_end"));
        assertEquals("20", last(AppLovinEventService.events).getValue().get("amount"));
        assertEquals(1, fb("level_start").size());
        assertEquals(0, fb("coins").size());

        assertEquals(true, Game.call(0, "GetConnectNet"));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network it answers false and, given "true", also shows a dialog.
        assertEquals(false, Game.call(0, "GetConnectNet", "true"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        assertEquals(Locale.getDefault().getLanguage(), Game.call(0, "GetPhoneLanguage"));
        assertEquals("game://level/7", Game.call(0, "GetOpenAppointLevel"));

        // The second value, 300, is the vibration length in milliseconds.
        Game.call(0, "PhoneShake", "2", "300");
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        Game.call(0, "showToast", "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
