package com.torvotia.example;

import com.android.billingclient.api.BillingClient;
import com.google.android.play.core.review.ReviewServiceStandIn;
import com.torvotia.general.Constants;
import com.unity3d.player.UnityPlayer;

import iapserver.IapServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Runs the game on the calls file (one bridge call a line: a method of ad.AdSDK and its arguments)
 * and prints each call, its return value and every message the game hears. A line "#playstore"
 * registers the Play Store's review service stand-in for the calls after it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        Constants.baseSecretKey = "0123456789abcdef";
        Constants.baseUrl = IapServer.start();
        BillingClient.addProduct("gem", "inapp", "$0.99");
        BillingClient.addProduct("vip", "subs", "$4.99");
        Game.start();
        int heard = print(0);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("example.calls")))) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("#playstore")) ReviewServiceStandIn.register(RuntimeEnvironment.getApplication(), true);
            if (words[0].isEmpty() || words[0].startsWith("#")) continue;
            System.out.println("> " + line.trim());
            Object result = Game.call(words[0], Arrays.copyOfRange(words, 1, words.length));
            System.out.println("  returned " + result);
            heard = print(heard);
        }
    }

    private static int print(int from) {
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages.subList(from, UnityPlayer.messages.size())) {
                System.out.println("  game heard " + m[1] + " \"" + m[2] + "\"");
            }
            return UnityPlayer.messages.size();
        }
    }
}
