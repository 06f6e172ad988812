/*
 * Wraps one Play Billing client held in a singleton. The observed owner's onCreate builds and
 * connects it, and its onDestroy ends and drops it. In between, the query, consume and acknowledge
 * methods pass results to model listeners as a response code, a debug message and data. A purchase
 * goes in two stages: launchBillingFlow queries the product, starts the flow and reports the
 * launch through onPurchaseRequest. Later, onPurchasesUpdated delivers the outcome to the same
 * listener through onPurchaseResult.
 */
package com.lambda.common.iap.google

import android.app.Activity
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.lambda.common.utils.utilcode.util.LogUtils
import com.lambda.common.utils.utilcode.util.Utils
import model.ConsumeListener
import model.PurchaseListener
import model.PurchaseQueryListener
import model.SkuDetailsListener

// Play Billing over the lifecycle it observes: connects on create, ends the connection on destroy
object BillingClientLifecycle : DefaultLifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener {
    private const val TAG = "BillingClientLifecycle"
    private const val NOT_CONNECTED = "Billing client not connected"

    /**
     * Null before onCreate and after onDestroy; every call then answers SERVICE_DISCONNECTED with
     * an empty list or the given purchase.
     */
    private var billingClient: BillingClient? = null
    /**
     * Set only by launchBillingFlow and never cleared, so later purchase updates reach the last
     * flow's listener with its price.
     */
    private var purchaseListener: PurchaseListener? = null
    private var price: String? = null

    override fun onCreate(owner: LifecycleOwner) {
        // setListener routes purchase updates to onPurchasesUpdated below.
        billingClient = BillingClient.newBuilder(Utils.getApp()).setListener(this).enablePendingPurchases().build()
        billingClient?.startConnection(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        billingClient?.endConnection()
        billingClient = null
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        LogUtils.log(Log.DEBUG, TAG, "setup finished, code=${billingResult.responseCode}")
    }

    override fun onBillingServiceDisconnected() {
        // Only logs; billingClient stays set, so later calls still go to it rather than to the
        // fallback.
        LogUtils.log(Log.DEBUG, TAG, "service disconnected")
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        val listener = purchaseListener ?: return
        // A null or empty list still yields one call with a null purchase, so a cancel or error is
        // reported; otherwise each purchase gets its own call.
        if (purchases.isNullOrEmpty()) {
            listener.onPurchaseResult(billingResult.responseCode, billingResult.debugMessage, null, price)
        } else {
            purchases.forEach { listener.onPurchaseResult(billingResult.responseCode, billingResult.debugMessage, it, price) }
        }
    }

    fun launchBillingFlow(
        activity: Activity,
        skuType: String,
        productId: String,
        obfuscatedId: String?,
        listener: PurchaseListener,
    ) {
        querySkuDetails(skuType, listOf(productId), object : SkuDetailsListener {
            override fun onSkuQueryResult(responseCode: Int, debugMessage: String?, list: List<ProductDetails>) {
                val details = list.firstOrNull()
                val client = billingClient
                // An OK answer with no product becomes ITEM_UNAVAILABLE, and other codes pass
                // through. The client is read again here because the query is asynchronous.
                if (details == null || client == null) {
                    listener.onPurchaseRequest(
                        if (responseCode == BillingResponseCode.OK) BillingResponseCode.ITEM_UNAVAILABLE else responseCode,
                        debugMessage
                    )
                    return
                }
                val product = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
                // Only subscriptions have offers; the first offer's token is used, and in-app
                // products set none.
                details.subscriptionOfferDetails?.firstOrNull()?.let { product.setOfferToken(it.offerToken) }
                val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(product.build()))
                if (obfuscatedId != null) {
                    params.setObfuscatedAccountId(obfuscatedId)
                }
                // Stored before the flow starts, so the purchase result finds them.
                purchaseListener = listener
                // Micros as text: a price of 0.99 gives "990000"; subscriptions give null.
                price = details.oneTimePurchaseOfferDetails?.priceAmountMicros?.toString()
                val result = client.launchBillingFlow(activity, params.build())
                // This reports only whether the flow launched, not the purchase itself.
                listener.onPurchaseRequest(result.responseCode, result.debugMessage)
            }
        })
    }

    fun queryPurchases(skuType: String, listener: PurchaseQueryListener) {
        // The fallback after ?: runs only when billingClient is null, since the call itself
        // returns Unit.
        billingClient?.queryPurchasesAsync(skuType) { result, list ->
            listener.onPurchaseQueryResult(result.responseCode, result.debugMessage, list)
        } ?: listener.onPurchaseQueryResult(BillingResponseCode.SERVICE_DISCONNECTED, NOT_CONNECTED, emptyList())
    }

    fun querySkuDetails(skuType: String, skus: List<String>, listener: SkuDetailsListener?) {
        val products = skus.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(skuType).build()
        }
        billingClient?.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build()) { result, list ->
            listener?.onSkuQueryResult(result.responseCode, result.debugMessage, list)
        } ?: listener?.onSkuQueryResult(BillingResponseCode.SERVICE_DISCONNECTED, NOT_CONNECTED, emptyList())
    }

    fun consumePurchase(purchase: Purchase, listener: ConsumeListener) {
        // Consuming and acknowledging both answer through onConsumeResult with the purchase passed
        // in.
        billingClient?.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { result, _ ->
            listener.onConsumeResult(result.responseCode, result.debugMessage, purchase)
        } ?: listener.onConsumeResult(BillingResponseCode.SERVICE_DISCONNECTED, NOT_CONNECTED, purchase)
    }

    fun acknowledgePurchase(purchase: Purchase, listener: ConsumeListener) {
        billingClient?.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { result ->
            listener.onConsumeResult(result.responseCode, result.debugMessage, purchase)
        } ?: listener.onConsumeResult(BillingResponseCode.SERVICE_DISCONNECTED, NOT_CONNECTED, purchase)
    }
}
