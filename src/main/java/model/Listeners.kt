/*
 * Callback contracts for the billing and IAP flow: each one reports a billing library response
 * code with its debug text and, where relevant, the purchase, the product details or a croId.
 */
package model

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

interface ConsumeListener {
    fun onConsumeResult(responseCode: Int, debugMessage: String?, purchase: Purchase?)
}

interface IapListener {
    fun onIapResult(responseCode: Int, titleResId: Int, contentResId: Int, croId: String?)
    fun onRequest()
}

interface PurchaseListener {
    fun onPurchaseRequest(responseCode: Int, debugMessage: String?)
    fun onPurchaseResult(responseCode: Int, debugMessage: String?, purchase: Purchase?, price: String?)
}

interface PurchaseQueryListener {
    /**
     * purchases and list are non-null Kotlin types, so an empty result arrives as an empty list.
     */
    fun onPurchaseQueryResult(responseCode: Int, debugMessage: String?, purchases: List<Purchase>)
}

interface SkuDetailsListener {
    fun onSkuQueryResult(responseCode: Int, debugMessage: String?, list: List<ProductDetails>)
}

interface TransactionListener {
    fun onTransactionStateResult(responseCode: Int, debugMessage: String?, croId: String?)
    fun onVerifyResult(responseCode: Int, debugMessage: String?, purchase: Purchase?, extraData: String?, extraData2: String?)
}
