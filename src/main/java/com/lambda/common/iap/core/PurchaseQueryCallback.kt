/*
 * Handles the purchases returned by a billing query. The caller's listener is told first. Then
 * each INAPP purchase, and each purchase of another type that is not yet acknowledged, is stored
 * in IapLifecycle under the extraData saved for its first SKU and verified once, without retries.
 */
package com.lambda.common.iap.core

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import iap.IapStorageKey
import model.PurchaseQueryListener
import storage.KeyValueStore

class PurchaseQueryCallback(
    val listener: PurchaseQueryListener?,
    val skuType: String,
    val lifecycle: IapLifecycle,
) : PurchaseQueryListener {

    override fun onPurchaseQueryResult(
        responseCode: Int,
        debugMessage: String?,
        purchases: List<Purchase>,
    ) {
        listener?.onPurchaseQueryResult(responseCode, debugMessage, purchases)
        purchases.forEach {
            if (it == null) {
                return@forEach
            }
            // Acknowledged purchases of non-INAPP types are skipped; every INAPP purchase in the
            // list is verified again.
            if ((skuType == BillingClient.SkuType.INAPP) || !it.isAcknowledged) {
                val extraData = KeyValueStore.named(IapStorageKey::class.java.simpleName)
                    .get("${it.skus[0]}_extra_data")
                val extraData2 = KeyValueStore.named(IapStorageKey::class.java.simpleName)
                    .get("${it.skus[0]}_extra_data2")
                lifecycle.purchases[extraData] = it
                lifecycle.verify(skuType, extraData, extraData2, needRetry = false)
            }
        }
    }

}
