/*
 * Receives the Google billing-flow results for one purchase call and turns them into IapLifecycle
 * actions. A failed request or a non-OK result becomes an error code through onIapResult, while an
 * OK purchase is stored in the lifecycle's purchases map and sent to verify. The caller's
 * PurchaseListener is always told first.
 */
package com.lambda.common.iap.core

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.torvotia.general.R
import iap.IapStorageKey
import model.PurchaseListener
import storage.KeyValueStore

/**
 * The constructor values are the context captured by IapLifecycle.purchase; they serve as the
 * fallback when the returned purchase is null or has no SKU.
 */
class PurchaseFlowCallback(
    val listener: PurchaseListener?,
    val lifecycle: IapLifecycle,
    val extraData: String,
    val extraData2: String?,
    val skuType: String,
    val transactionState: Boolean?,
) : PurchaseListener {

    override fun onPurchaseRequest(responseCode: Int, debugMessage: String?) {
        listener?.onPurchaseRequest(responseCode, debugMessage)
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            lifecycle.onIapResult(
                -110,
                R.string.payment_func_fail,
                R.string.payment_func_error_google_play_billing_error
            )//Google支付请求失败
        }
    }

    override fun onPurchaseResult(
        responseCode: Int,
        debugMessage: String?,
        purchase: Purchase?,
        price: String?,
    ) {
        listener?.onPurchaseResult(responseCode, debugMessage, purchase, price)
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // A purchase that has a SKU takes the extraData saved for that SKU, which may
                // differ from the value captured at launch.
                val extraData = if (purchase == null || purchase.skus.isEmpty()) {
                    extraData
                } else {
                    KeyValueStore.named(IapStorageKey::class.java.simpleName)
                        .get("${purchase.skus[0]}_extra_data")
                }
                val extraData2 = if (purchase == null || purchase.skus.isEmpty()) {
                    extraData2
                } else {
                    KeyValueStore.named(IapStorageKey::class.java.simpleName)
                        .get("${purchase.skus[0]}_extra_data2")
                }
                if (purchase != null) {
                    lifecycle.purchases[extraData] = purchase
                    // The price is stored under the token of the entry found through the captured
                    // this.extraData; verify later reads it back under its own purchase's token.
                    KeyValueStore.named(IapStorageKey::class.java.simpleName)
                        .put("${lifecycle.purchases[this.extraData]?.purchaseToken}_price", price)
                }
                lifecycle.verifyRetryCount = 0
                // A new token is recorded and verified with retries, and a token already recorded
                // is verified again without retries. A null purchase is verified with retries and
                // no token check.
                if (purchase == null) {
                    lifecycle.verify(skuType, extraData, extraData2, transactionState)
                } else if (!lifecycle.verifyingPurchaseToken.contains(purchase.purchaseToken)) {
                    lifecycle.verifyingPurchaseToken.add(purchase.purchaseToken)
                    lifecycle.verify(skuType, extraData, extraData2, transactionState)
                } else if (lifecycle.verifyingPurchaseToken.contains(purchase.purchaseToken)) {
                    //验证中，不启动重试
                    lifecycle.verify(skuType, extraData, extraData2, transactionState, false)
                }
            }
            // Codes -101 and -111 carry no prompt resources, so the listener receives 0 for both
            // ids.
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                //用户取消
                lifecycle.onIapResult(-101)
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                //商品已拥有
                lifecycle.onIapResult(-111)
            }
            else -> {
                lifecycle.onIapResult(
                    -110,
                    R.string.payment_func_fail,
                    R.string.payment_func_error_google_play_billing_error
                )
            }
        }
    }
}
