/*
 * Boots the example game with an IapServer's address as the base URL and two billing products,
 * then replays a calls file line by line through Game.call. After each call it prints whatever new
 * messages, analytics events, views, activities and toasts appeared. When a call leaves a
 * NativeSplashActivity in front with its back view showing, the back view is clicked and the
 * looper gets half a second, so the next call starts from the game again.
 */
package com.torvotia.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvotia.general.Constants;
import com.torvotia.general.R;
import com.torvotia.general.ui.NativeSplashActivity;
import com.unity3d.player.UnityPlayer;

import iapserver.IapServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

/**
 * Runs the game on the calls file (one bridge call a line: a method of ad.AdSDK and its arguments)
 * and prints each call, its return value and every message the game hears. A line "#playstore"
 * registers the Play Store's review service stand-in for the calls after it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        // Set before the game starts, so code reading Constants sees these values from its first
        // use.
        Constants.baseSecretKey = "0123456789abcdef";
        Constants.baseUrl = IapServer.start();
        BillingClient.addProduct("gem", "inapp", "$0.99");
        BillingClient.addProduct("vip", "subs", "$4.99");
        GameActivity game = Game.start();
        print(game);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("example.calls")))) {
            // A blank line trims to one empty word, so words[0] is empty and the line is skipped
            // below.
            String[] words = line.trim().split("\\s+");
            // The marker installs the service, then falls through to the comment skip on the next
            // line.
            if (words[0].equals("#playstore")) Game.installPlayStore(true);
            if (words[0].isEmpty() || words[0].startsWith("#")) continue;
            System.out.println("> " + line.trim());
            // The first word names the AdSDK method and the rest are its arguments, still as
            // strings.
            Object result = Game.call(words[0], Arrays.copyOfRange(words, 1, words.length));
            System.out.println("  returned " + result);
            print(game);
            View back = Game.top().findViewById(R.id.back);
            // The instanceof test comes first, so back is only read when a NativeSplashActivity is
            // in front.
            if (Game.top() instanceof NativeSplashActivity && back.isShown()) {
                System.out.println("> (the player taps back on the native ad screen)");
                back.performClick();
                Game.idle(500);
            }
        }
    }

    /**
     * Counts of items already printed, so each print shows only what was added since.
     */
    private int heard, events, launched;
    private String views = "", toast;

    /** Prints what is new since the last call: messages, analytics events, ad views, activities, toasts. */
    private void print(GameActivity game) {
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages.subList(heard, UnityPlayer.messages.size())) {
                System.out.println("  game heard " + m[1] + " \"" + m[2] + "\"");
            }
            heard = UnityPlayer.messages.size();
        }
        synchronized (FirebaseAnalytics.events) {
            for (Map.Entry<String, Bundle> e : FirebaseAnalytics.events.subList(events, FirebaseAnalytics.events.size())) {
                System.out.println("  analytics event " + e.getKey() + " " + e.getValue());
            }
            events = FirebaseAnalytics.events.size();
        }
        StringBuilder now = new StringBuilder();
        ViewGroup root = game.findViewById(android.R.id.content);
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            now.append(' ').append(v.getClass().getSimpleName()).append(v.isShown() ? "" : "(hidden)");
        }
        // The view list is printed only when it differs from the previous one.
        if (!views.equals(now.toString())) System.out.println("  game activity shows:" + now);
        views = now.toString();
        for (Activity a : Game.launched.subList(launched, Game.launched.size())) {
            System.out.println("  started " + a.getClass().getSimpleName());
        }
        launched = Game.launched.size();
        String text = ShadowToast.getTextOfLatestToast();
        // The same toast text twice in a row prints once.
        if (text != null && !text.equals(toast)) System.out.println("  toast \"" + text + "\"");
        toast = text;
    }
}
