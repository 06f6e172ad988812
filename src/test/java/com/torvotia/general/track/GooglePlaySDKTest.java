/*
 * Runs the game's showGooglePlayAssess call under Robolectric in three setups: no Play Store, a
 * store that shows a review card, and a store that shows none. Each run checks the single message
 * the call sends back and any activities it starts. Only a shown card starts an activity: a Play
 * Core dialog that is already finishing, whose intent carries a result receiver and a confirmation
 * intent for the app's own market page.
 */
package com.torvotia.general.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.ResultReceiver;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.torvotia.example.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlaySDKTest {
    /**
     * A null showCard skips installPlayStore, so the call must fail. The sizes taken before the
     * call mean only this call's messages and launches are checked, and anything left from
     * Game.start() is ignored.
     */
    private List<Activity> assess(Boolean showCard) throws Exception {
        Game.start();
        if (showCard != null) Game.installPlayStore(showCard);
        int heard = Game.heard().size(), launched = Game.launched.size();
        Game.call("showGooglePlayAssess");
        List<String> now = Game.heard();
        assertEquals(showCard == null ? "AfterGooglePlayAssess:fail" : "AfterGooglePlayAssess:success",
                String.join(",", now.subList(heard, now.size())));
        return new ArrayList<>(Game.launched.subList(launched, Game.launched.size()));
    }

    @Test
    public void withoutPlayStoreFailsAtOnce() throws Exception {
        assertTrue(assess(null).isEmpty());
    }

    @Test
    public void reviewCardIsShownThroughDialogThenSucceeds() throws Exception {
        List<Activity> launched = assess(true);
        assertEquals(1, launched.size());
        Activity dialog = launched.get(0);
        assertTrue(dialog instanceof PlayCoreDialogWrapperActivity && dialog.isFinishing());
        Intent intent = dialog.getIntent();
        assertTrue(intent.getParcelableExtra("result_receiver") instanceof ResultReceiver);
        PendingIntent confirmation = intent.getParcelableExtra("confirmation_intent");
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(),
                shadowOf(confirmation).getSavedIntent().getDataString());
    }

    @Test
    public void noCardCompletesWithoutDialog() throws Exception {
        assertTrue(assess(false).isEmpty());
    }
}
