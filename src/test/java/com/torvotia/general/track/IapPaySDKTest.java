/*
 * Drives the game's pay calls through IapPaySDK against the local billing client and checks the
 * message the game hears back for each one. That client ends every flow unpaid unless
 * succeedNextPurchase primes the next one. Answers come through posts to the main looper, so each
 * check waits for its message rather than reading it at once. Some tests buy straight through
 * mIapLifecycle.purchase so that an item or subscription is owned before a query is repeated.
 */
package com.torvotia.general.track;

import static com.lambda.common.iap.core.IapLifecycleTest.await;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.lambda.common.iap.core.IapLifecycleTest;
import com.torvotia.example.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IapPaySDKTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = IapLifecycleTest.boot();
    }

    private static void hears(String message) {
        await(() -> Game.heard().contains(message));
    }

    @Test
    public void showPayFailsWhileStoreAnswersUnpaid() throws Exception {
        Game.call("ShowPay", "gem", "order-1");
        hears("AfterPay:fail&order-1");
    }

    @Test
    public void showPaySucceedsOncePaidVerifiedAndConsumed() throws Exception {
        BillingClient.succeedNextPurchase("token-paid-1");
        Game.call("ShowPay", "coin", "order-1");
        hears("AfterPay:success&order-1");
        // Buying coin a second time only succeeds if the first coin was consumed, because an owned
        // item answers ITEM_ALREADY_OWNED.
        BillingClient.succeedNextPurchase("token-paid-2");
        Game.call("ShowPay", "coin", "order-2");
        hears("AfterPay:success&order-2");
    }

    @Test
    public void purchaseWithoutExtraDataReportsTheCurrentOrder() throws Exception {
        Game.call("ShowPay", "gem", "order-7");
        hears("AfterPay:fail&order-7");
        BillingClient.succeedNextPurchase("token-paid-7");
        // The extra data is "{}" and no order is given, yet the answer names order-7, the order of
        // the last ShowPay.
        IapPaySDK.getInstance().mIapLifecycle.purchase(activity, "gem", "{}", null, 1, "inapp", "", null, null);
        hears("AfterPay:success&order-7");
    }

    @Test
    public void getPayPriceAnswersCatalogPrice() throws Exception {
        Game.call("getPayPrice", "gem", "inapp");
        hears("AftergetPayPrice:gem&$0.99");
    }

    @Test
    public void checkPayOrderJoinsOwnedOrderIds() throws Exception {
        Game.call("checkPayOrder");
        hears("AfterCheckPayOrder:");
        BillingClient.succeedNextPurchase("");
        IapPaySDK.getInstance().mIapLifecycle.purchase(activity, "gold", "{}", "o-9_&_gold", 1, "inapp", "acct-9", null, null);
        // Gives the posted purchase callbacks time to run before asking again. The answer then
        // carries acct-9, the seventh purchase argument, not the o-9 order.
        Game.idle(1000);
        Game.call("checkPayOrder");
        hears("AfterCheckPayOrder:acct-9");
    }

    @Test
    public void checkSubscribeStateSucceedsOnlyWithActiveSubscription() throws Exception {
        Game.call("checkSubscribeState");
        hears("AfterCheckSubscribeState:fail");
        BillingClient.succeedNextPurchase("token-sub-1");
        IapPaySDK.getInstance().mIapLifecycle.purchase(activity, "vip", "{}", "s-1_&_vip", 1, "subs", null, null, null);
        Game.idle(1000);
        Game.call("checkSubscribeState");
        hears("AfterCheckSubscribeState:success");
    }
}
