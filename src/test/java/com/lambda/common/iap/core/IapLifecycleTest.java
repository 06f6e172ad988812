/*
 * Drives IapLifecycle purchases, restores and queries end to end against the local payment server
 * and a scripted billing client, recording every listener callback in codes and contents. Each
 * test starts from boot(), which must set the key and server URL and register the catalogue before
 * Game.start(). Tests then buy or restore, pump the main looper with await until the expected
 * number of results has arrived, and compare the result codes. Code order is only checked where
 * each purchase is awaited before the next one starts.
 */
package com.lambda.common.iap.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.torvotia.example.Game;
import com.torvotia.general.Constants;
import com.torvotia.general.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import iapapi.IapClientConfig;
import iapgoogle.IapRegistry;
import iapserver.IapServer;
import model.IapListener;
import storage.KeyValueStore;

@RunWith(RobolectricTestRunner.class)
public class IapLifecycleTest {
    /**
     * Result codes in arrival order. JUnit builds a new instance per test, so every test starts
     * with an empty list.
     */
    private final List<Integer> codes = new ArrayList<>();
    /**
     * Content string resource passed with each result, index-aligned with codes.
     */
    private final List<Integer> contents = new ArrayList<>();
    /**
     * Counts onRequest callbacks; the offline verify test expects one per verification attempt.
     */
    private int requests;
    private final IapListener listener = new IapListener() {
        @Override
        public void onIapResult(int code, int titleResId, int contentResId, String croId) {
            codes.add(code);
            contents.add(contentResId);
        }

        @Override
        public void onRequest() {
            requests++;
        }
    };
    private Activity activity;

    /** The app as the example runs it: shared key, local payment server, store catalogue, game started. */
    public static Activity boot() throws Exception {
        // Both values are set before Game.start() so the game is started against them.
        Constants.baseSecretKey = "0123456789abcdef";
        Constants.baseUrl = IapServer.start();
        // Four one-time products and one subscription; "no-such-product" in the first test is left
        // out of this catalogue on purpose.
        for (String id : new String[]{"gem", "coin", "gold", "ruby"}) BillingClient.addProduct(id, "inapp", "$0.99");
        BillingClient.addProduct("vip", "subs", "$4.99");
        return Game.start();
    }

    /** Runs the main looper (fake time) until done holds, waiting for the HTTP thread too. */
    public static void await(BooleanSupplier done) {
        // At most 600 steps of 100 ms, or 60 s of fake time. The final assert fails the test if
        // the condition never held, rather than letting it go on.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) Game.idle(100);
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        activity = boot();
    }

    private IapLifecycle lifecycle() {
        IapLifecycle lifecycle = new IapLifecycle();
        lifecycle.addOnIapListener(listener);
        return lifecycle;
    }

    private void buy(IapLifecycle lifecycle, String productId, String token) {
        // A null token leaves the next purchase unscripted, so no payment happens; an empty token
        // scripts a paid purchase that the invalid-order test expects the server to refuse.
        if (token != null) BillingClient.succeedNextPurchase(token);
        // Pay type 1 with payload productId + "-data"; other pay types take the web path tested
        // below.
        lifecycle.purchase(activity, productId, productId + "-data", null, 1, "inapp", null, null, null);
    }

    @Test
    public void unpaidFlowIsCancelledAndUnknownProductIsBillingError() {
        IapLifecycle lifecycle = lifecycle();
        buy(lifecycle, "gem", null);
        buy(lifecycle, "no-such-product", null);
        // Both purchases run at the same time, so results may arrive in either order; comparing
        // sets ignores the order.
        await(() -> codes.size() == 2);
        assertEquals(new HashSet<>(Arrays.asList(-101, -110)), new HashSet<>(codes));
    }

    @Test
    public void paidOrderIsVerifiedConsumedThenDuplicatedTokenRefused() {
        buy(lifecycle(), "coin", "token-dup");
        // Also waits until "coin_extra_data" in IapStorageKey is emptied, so the second purchase
        // starts only after the first order has fully finished.
        await(() -> codes.size() == 1 && KeyValueStore.named("IapStorageKey").get("coin_extra_data").isEmpty());
        // Same token a second time; the expected result is a refusal with the
        // duplicated-transaction text.
        buy(lifecycle(), "coin", "token-dup");
        await(() -> codes.size() == 2);
        assertEquals(Arrays.asList(-123, -120), codes);
        assertEquals(R.string.payment_func_error_transaction_duplicated, (int) contents.get(1));
    }

    @Test
    public void invalidOrderStaysOwnedAndIsListedByQuery() {
        IapLifecycle lifecycle = lifecycle();
        buy(lifecycle, "gold", "");
        await(() -> codes.size() == 1);
        // gold is still owned after the refused order, so an unscripted second buy yields -111 and
        // not the -101 of a plain unpaid flow.
        buy(lifecycle, "gold", null);
        await(() -> codes.size() == 2);
        assertEquals(Arrays.asList(-120, -111), codes);
        assertEquals(R.string.payment_func_error_transaction_invalid, (int) contents.get(0));
        List<String> owned = new ArrayList<>();
        // queryPurchase lists purchases still owned; gold is there because the refused order was
        // never consumed.
        lifecycle.queryPurchase("inapp", (code, msg, purchases) -> {
            for (Purchase p : purchases) owned.addAll(p.getSkus());
        });
        await(() -> !owned.isEmpty());
        assertTrue(owned.contains("gold"));
    }

    @Test
    public void webPayTypesOpenWebViewOthersAreRefused() {
        IapLifecycle lifecycle = lifecycle();
        Intent intent = null;
        // Each of these types starts WebViewActivity with the product id as its url extra; only
        // the last intent is kept for the next step.
        for (int type : new int[]{2, 4, 5, 6}) {
            lifecycle.purchase(activity, "https://pay.example/" + type, "w", null, type, "inapp", null, null, null);
            intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("https://pay.example/" + type, intent.getStringExtra("url"));
        }
        // Building the screen from the last intent shows its url is loaded into a WebView, the
        // first child of the content view.
        Activity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://pay.example/6", shadowOf(view).getLastLoadedUrl());
        // Type 3 opens no screen and is refused with a single -100 result.
        lifecycle.purchase(activity, "x", "w", null, 3, "inapp", null, null, null);
        await(() -> codes.size() == 1);
        assertEquals(-100, (int) codes.get(0));
    }

    @Test
    public void restoreCompletesThenIsRefusedWithinTtl() {
        IapLifecycle lifecycle = lifecycle();
        lifecycle.restore("inapp");
        await(() -> codes.size() == 1);
        assertEquals(-123, (int) codes.get(0));
        // A second restore within the TTL produces no listener result, only a toast; one second of
        // idle gives any late result time to show up.
        lifecycle.restore("inapp");
        Game.idle(1000);
        assertEquals(1, codes.size());
        assertEquals(activity.getString(R.string.payment_func_request_frequent_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void verifyRetriesFiveTimesThenAnswers400() throws Exception {
        int port;
        // Binding port 0 and closing the socket yields a free port with nothing listening, so
        // every verification request fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The config is static; restoring it in finally keeps the unreachable URL from reaching
        // other tests.
        IapClientConfig saved = IapRegistry.clientConfig;
        IapRegistry.clientConfig = new IapClientConfig("http://127.0.0.1:" + port + "/", "key", null, null);
        try {
            buy(lifecycle(), "ruby", "token-offline");
            await(() -> codes.size() == 1);
        } finally {
            IapRegistry.clientConfig = saved;
        }
        assertEquals(-400, (int) codes.get(0));
        // Five onRequest calls match five attempts before the final -400.
        assertEquals(5, requests);
    }
}
