/*
 * Runs in-app purchases from start to finish. It starts a Google Play billing flow or opens a web
 * payment page, sends the resulting purchase to the server for verification, consumes or
 * acknowledges it with the billing client, and polls the server for the transaction state. Network
 * and billing callbacks do not call the app listeners for results themselves. They post Messages
 * to a main-looper Handler, and handleMessage delivers results and drives delayed retries with one
 * counter per operation. The purchases map, keyed by extraData, and key-value entries keyed by SKU
 * or purchase token carry one purchase through purchase, verify, consume and clearSpData, and the
 * lifecycle callbacks reset that shared state.
 */
package com.lambda.common.iap.core

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Base64
import android.util.Log
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.torvotia.general.R
import com.lambda.common.iap.google.BillingClientLifecycle
import com.lambda.common.utils.utilcode.util.LogUtils
import com.lambda.common.utils.utilcode.util.StringUtils
import com.lambda.common.utils.utilcode.util.Utils
import http.ResponseCallback
import http.ResponseError
import http.ResponseWrapper
import iap.IapStorageKey
import model.ConsumeListener
import model.IapListener
import model.PurchaseListener
import model.PurchaseQueryListener
import model.RestoreResponse
import model.SkuDetailsListener
import model.TransactionListener
import model.TransactionStateResponse
import model.VerifyResponse
import java.io.UnsupportedEncodingException
import java.lang.ref.SoftReference
import java.nio.charset.Charset
import java.security.Key
import java.util.Collections
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import api.ApiRequest
import api.CryptoConfig
import storage.KeyValueStore

/**
 * Serves both as a lifecycle observer and as the callback of its own Handler, so result delivery
 * and every retry run on the main thread.
 */
class IapLifecycle : DefaultLifecycleObserver, Handler.Callback {

    /**
     * Created lazily on the main looper with this object as its callback, so every MSG_CODE_*
     * message posted in this class ends up in handleMessage.
     */
    private val handler by lazy {
        Handler(Looper.getMainLooper(), this)
    }

    /**
     * Counts consume retries: verify resets it to 0 before a fresh consume, and each retry message
     * adds 1 before the check, so the retries run at counts 1 to 4 and stop at 5.
     */
    private var consumeRetryCount = 0

    /**
     * Reset to 0 by PurchaseFlowCallback before each verify; handleMessage raises it once per
     * verify retry message and gives up at CONSUME-like limit VERIFY_MAX_RETRY_COUNT.
     */
    var verifyRetryCount = 0

    /**
     * Wall-clock time of the last restore request that was actually sent; starting at 0 lets the
     * first restore pass the throttle check.
     */
    private var lastRestoreMillis: Long = 0

    /**
     * Minimum gap between restore requests, in seconds, taken from the server's ttl; it stays 0,
     * meaning no throttling, until a successful restore response supplies a value.
     */
    private var restoreTtl: Int = 0//限制恢复间隔时间

    /**
     * Reset to 0 by verify before it starts polling a croId; handleMessage raises it once per
     * transaction-state retry message.
     */
    var transactionStateRetryCount = 0

    /**
     * The listeners are held through SoftReference, so one the app no longer references may be
     * collected; every call goes through ?.get()? and is then skipped without error.
     */
    private var onIapListenerSoftReference: SoftReference<IapListener>? = null

    private var onTransactionListenerSoftReference: SoftReference<TransactionListener>? = null

    private var onConsumeListenerSoftReference: SoftReference<ConsumeListener>? = null

    /**
     * Keyed by the extraData business string, not by SKU or token; purchase callbacks, verify,
     * consume and clearSpData all reach the same entry through that string.
     */
    val purchases = mutableMapOf<String, Purchase>()//存放Google订单信息

    /**
     * Purchase tokens that have already started a verify with retries; PurchaseFlowCallback checks
     * it so that a repeated token is verified without retries. onCreate and onDestroy leave it
     * untouched.
     */
    val verifyingPurchaseToken = mutableListOf<String>()

    /**
     * Queue of order ids returned by restore. transactionState queries the head, removes each id
     * once its response arrives, and treats an id found here as a restore check rather than a new
     * purchase.
     */
    private val croIds = mutableListOf<String>()//存放croid，需要上报检验是否完成交易

    /**
     * Removes the stored data for a SKU once consume has finished. It reads the extraData saved
     * for that SKU first, because that value keys both the purchases entry and, through that
     * entry's token, the stored price. The price key is built before purchases.remove runs,
     * otherwise the token lookup would give null. A null sku does nothing.
     */
    private fun clearSpData(sku: String?) {
        if (null == sku) {
            return
        }
        val extraData = KeyValueStore.named(IapStorageKey::class.java.simpleName)
            .get("${sku}_extra_data")
        KeyValueStore.named(IapStorageKey::class.java.simpleName)
            .remove("${sku}_extra_data")
        KeyValueStore.named(IapStorageKey::class.java.simpleName)
            .remove("${sku}_extra_data2")
        KeyValueStore.named(IapStorageKey::class.java.simpleName)
            .remove("${purchases[extraData]?.purchaseToken}_price")
        purchases.remove(extraData)
    }

    /**
     * Consumes an INAPP purchase, or acknowledges a purchase of any other type, using the purchase
     * stored under extraData; it returns quietly when nothing is stored there. The billing
     * client's answer arrives in the listener built below.
     */
    private fun consume(
        skuType: String,//订单类型
        extraData: String,//业务数据
        needRetry: Boolean = true,//是否需要重试
    ) {
        LogUtils.log(
            Log.DEBUG,
            IapStorageKey::class.java.simpleName,
            "consume"
        )
        val purchase = purchases[extraData]
        if (null == purchase) {
            return
        }
        val consumeListener = object : ConsumeListener {
            override fun onConsumeResult(
                responseCode: Int,
                debugMessage: String?,
                purchase: Purchase?,
            ) {
                // The app's consume listener hears every attempt, including attempts that are
                // about to be retried.
                onConsumeListenerSoftReference?.get()?.onConsumeResult(
                    responseCode = responseCode,
                    debugMessage = debugMessage,
                    purchase = purchase
                )
                // A failure with needRetry set schedules MSG_CODE_CONSUME after 3 seconds. The
                // message carries only skuType and extraData, so the retried consume uses
                // needRetry true by default and stops only at the counter limit.
                if (responseCode != BillingClient.BillingResponseCode.OK && needRetry) {
                    val msg = Message.obtain()
                    msg.what = MSG_CODE_CONSUME
                    msg.data = bundleOf(
                        "sku_type" to skuType,
                        "extra_data" to extraData
                    )
                    handler.sendMessageDelayed(msg, CONSUME_RETRY_INTERVAL * 1000L)
                } else {
                    // Runs on OK, and also on failure when needRetry is false. The SKU comes from
                    // the purchase the billing client passes back, so a null purchase clears
                    // nothing.
                    clearSpData(purchase?.skus?.get(0))
                }
            }
        }
        // Only INAPP purchases are consumed; any other sku type, for example SkuType.SUBS, is
        // acknowledged instead.
        if (BillingClient.SkuType.INAPP == skuType) {
            BillingClientLifecycle.consumePurchase(purchase, consumeListener)
        } else {
            BillingClientLifecycle.acknowledgePurchase(purchase, consumeListener)
        }
    }

    /**
     * Posts the final result to the main thread rather than calling the listener here, so callers
     * on network or billing threads still reach the IapListener through MSG_CODE_RETURN. The two
     * resource ids default to 0 when the caller supplies no prompt.
     */
    fun onIapResult(
        code: Int,//错误码
        titleResId: Int = 0,//提示语标题资源ID
        contentResId: Int = 0,//提示语内容资源id
        croId: String? = null,
    ) {
        val msg = Message.obtain()
        msg.what = MSG_CODE_RETURN
        msg.data = bundleOf(
            "code" to code,
            "title_res_id" to titleResId,
            "content_res_id" to contentResId,
            "cro_id" to croId,
        )
        handler.sendMessage(msg)
    }

    /**
     * Each add call replaces the previous listener rather than adding a second one; passing null
     * drops it.
     */
    fun addOnConsumeListener(listener: ConsumeListener?) {
        onConsumeListenerSoftReference = SoftReference(listener)
    }

    fun addOnIapListener(listener: IapListener?) {
        onIapListenerSoftReference = SoftReference(listener)
    }

    fun addOnTransactionListener(listener: TransactionListener?) {
        onTransactionListenerSoftReference = SoftReference(listener)
    }

    /**
     * Reads every possible key from the bundle up front. Keys that a message type does not set
     * come back as empty strings or 0, while extraData2 stays null. It returns true for every what
     * value, so unknown codes also count as handled.
     */
    override fun handleMessage(msg: Message): Boolean {
        val skuType = msg.data.getString("sku_type") ?: ""
        val extraData = msg.data.getString("extra_data") ?: ""
        val extraData2 = msg.data.getString("extra_data2")
        val croId = msg.data.getString("cro_id") ?: ""
        val code = msg.data.getInt("code")
        val message = msg.data.getString("message") ?: ""
        val titleResId = msg.data.getInt("title_res_id")
        val contentResId = msg.data.getInt("content_res_id")
        when (msg.what) {
            MSG_CODE_RETURN -> {
                onIapListenerSoftReference?.get()?.onIapResult(
                    code, titleResId, contentResId, croId
                )
            }
            MSG_CODE_CONSUME -> {
                LogUtils.log(
                    Log.DEBUG,
                    IapStorageKey::class.java.simpleName,
                    "MSG_CODE_CONSUME"
                )
                // The first retry message raises the count to 1, and the check allows consumes at
                // counts 1 to 4; with the initial call that makes at most 5 attempts.
                consumeRetryCount++
                if (consumeRetryCount < CONSUME_MAX_RETRY_COUNT) {
                    consume(skuType, extraData)
                }
            }
            MSG_CODE_REQUEST -> {
                onIapListenerSoftReference?.get()?.onRequest()
            }
            MSG_CODE_VERIFY -> {
                LogUtils.log(
                    Log.DEBUG,
                    IapStorageKey::class.java.simpleName,
                    "MSG_CODE_VERIFY"
                )
                // Verify follows the same count as consume. At the fifth retry message it gives
                // up: the transaction listener gets -400 with the last error text, and the app
                // gets the network-error prompt.
                verifyRetryCount++
                if (verifyRetryCount < VERIFY_MAX_RETRY_COUNT) {
                    verify(skuType, extraData, extraData2)
                } else {
                    onTransactionListenerSoftReference?.get()?.onVerifyResult(
                        -400,
                        message,
                        purchases[extraData],
                        extraData,
                        extraData2
                    )
                    onIapListenerSoftReference?.get()?.onIapResult(
                        -400,
                        R.string.payment_func_error,
                        R.string.payment_func_error_network_error,
                        null
                    )
                }
            }
            MSG_CODE_TRANSACTION_STATE -> {
                LogUtils.log(
                    Log.DEBUG,
                    IapStorageKey::class.java.simpleName,
                    "MSG_CODE_TRANSACTION_STATE"
                )
                // Polling gives up at the fifth retry message and reports -122 with the pending
                // prompt to both listeners, passing croId along.
                transactionStateRetryCount++
                if (transactionStateRetryCount < TRANSACTION_STATE_MAX_RETRY_COUNT) {
                    transactionState(skuType, croId)
                } else {
                    onTransactionListenerSoftReference?.get()?.onTransactionStateResult(
                        -122, message, croId
                    )
                    onIapListenerSoftReference?.get()?.onIapResult(
                        -122,
                        R.string.payment_func_pending,
                        R.string.payment_func_pending_tips,
                        croId
                    )
                }
            }
        }
        return true
    }

    /**
     * Clears order state when the owner is created; the listeners and the handler's queue are left
     * as they are.
     */
    override fun onCreate(owner: LifecycleOwner) {
        croIds.clear()
        purchases.clear()
    }

    /**
     * Removes every pending retry and result message first, so no delayed callback runs after
     * destroy, then drops the listeners and cached orders. The retry counters and
     * verifyingPurchaseToken keep their values.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        handler.removeCallbacksAndMessages(null)
        onIapListenerSoftReference = null
        onTransactionListenerSoftReference = null
        onConsumeListenerSoftReference = null
        croIds.clear()
        purchases.clear()
    }

    //activity:用于启动支付flow或Web支付页面
    //platData:Google商品ID或者Web支付入口url
    //extraData:业务数据
    //extraData2:业务数据2
    //payType:支付类型，1-Google支付，2/4/5/6-Web支付
    //skuType:SkuType.SUBS-订阅类型，SkuType.INAPP-消耗品类型
    //obfuscatedId:混淆ID
    //transactionState:是否需要进行交易状态检查
    //listener:购买结果回调
    fun purchase(
        activity: Activity,
        platData: String,
        extraData: String,
        extraData2: String?,
        payType: Int,
        skuType: String,
        obfuscatedId: String?,
        transactionState: Boolean? = null,
        listener: PurchaseListener?
    ) {
        // Saves the business data under platData, which is the SKU for Google payments. Later
        // callbacks that know only the purchase's SKU read these keys to find extraData again; for
        // web payments the key is built from the url instead.
        KeyValueStore.named(IapStorageKey::class.java.simpleName)
            .put("${platData}_extra_data", extraData)
        KeyValueStore.named(IapStorageKey::class.java.simpleName)
            .put("${platData}_extra_data2", extraData2)
        // payType 1 runs the Google billing flow, with PurchaseFlowCallback carrying what verify
        // needs. Types 2, 4, 5 and 6 open WebViewActivity. Any other value posts -100 at once.
        when (payType) {
            1 -> {
                BillingClientLifecycle.launchBillingFlow(
                    activity,
                    skuType,
                    platData,
                    obfuscatedId,
                    PurchaseFlowCallback(
                        listener,
                        this,
                        extraData,
                        extraData2,
                        skuType,
                        transactionState
                    )
                )
            }
            // The web path passes only the url, the sku type and the transactionState flag in the
            // Intent; listener and extraData are not used here.
            2, 4, 5, 6 -> {
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtra("url", platData)
                intent.putExtra("sku_type", skuType)
                intent.putExtra("transaction_state", transactionState)
                activity.startActivity(intent)
            }
            else -> {
                onIapResult(
                    -100,
                    R.string.payment_func_fail,
                    R.string.payment_method_not_support_yet
                )
            }
        }
    }

    /**
     * Wraps the listener in PurchaseQueryCallback, so purchases the billing client returns are
     * verified without retries once the caller has been notified.
     */
    fun queryPurchase(skuType: String, listener: PurchaseQueryListener?) {
        BillingClientLifecycle.queryPurchases(
            skuType,
            PurchaseQueryCallback(
                listener,
                skuType,
                this
            )
        )
    }

    /**
     * Passes the request straight to the billing client; no state in this class is touched.
     */
    fun querySku(skuType: String, skus: List<String>, listener: SkuDetailsListener?) {
        BillingClientLifecycle.querySkuDetails(skuType, skus, listener)
    }

    //恢复购买，存在一定的时间间隔限制
    fun restore(skuType: String) {
        // The queue is cleared even when the throttle check below then rejects the call.
        croIds.clear()
        // Throttle example: with restoreTtl 60 and the last restore 20 s ago, millis is 20000,
        // which is below 60000, so only the toast is shown. lastRestoreMillis is updated only when
        // a request goes out.
        val millis = System.currentTimeMillis() - lastRestoreMillis
        if (millis < restoreTtl * 1000L) {
            Toast.makeText(
                Utils.getApp(),
                Utils.getApp().getText(R.string.payment_func_request_frequent_tips),
                Toast.LENGTH_SHORT
            )
                .show()
            return
        }
        lastRestoreMillis = System.currentTimeMillis()
        ApiRequest.request(
            "api/v1/restore",
            emptyMap<String, String>(),
            RestoreResponse::class.java,
            object : ResponseCallback<ResponseWrapper<RestoreResponse>> {
                override fun onSuccess(response: ResponseWrapper<RestoreResponse>) {
                    if (response.isSuccess) {
                        val ttl = response.data?.ttl
                        if (ttl != null) {
                            // Later restore calls are throttled by this value in seconds.
                            restoreTtl = ttl.toInt()
                        }
                        // An empty id list means there is nothing left to restore and reports -123
                        // as completed. A null list or null data falls to the else branch, adds no
                        // ids, and then posts no result.
                        if (response.data?.croIds?.isEmpty() == true) {
                            onIapResult(
                                -123,
                                R.string.payment_func_completed,
                                R.string.payment_func_completed_tips
                            )
                        } else {
                            croIds.addAll(response.data?.croIds?.filterNotNull() ?: mutableListOf())
                            if (croIds.isNotEmpty()) {
                                // Only the head is queried here; transactionState moves on to the
                                // next id after each completed one.
                                transactionState(skuType, croIds[0])
                            }
                        }
                    } else {
                        onIapResult(
                            -401,
                            R.string.payment_func_error,
                            R.string.payment_func_error_network_error
                        )
                    }
                }

                override fun onError(error: ResponseError) {
                    onIapResult(
                        -401,
                        R.string.payment_func_error,
                        R.string.payment_func_error_network_error
                    )
                }

                // The request-start notice reaches the app listener on the main thread through
                // MSG_CODE_REQUEST.
                override fun onRequest() {
                    handler.sendEmptyMessage(MSG_CODE_REQUEST)
                }
            }
        )
    }

    //查询是否交易成功，completed=true。交易没完成则继续查询
    fun transactionState(skuType: String, croId: String) {
        // Checked before the request, so the branches below can tell a restore check, whose id is
        // queued in croIds, from polling for a single purchase.
        val contains = croIds.contains(croId)
        val params = Collections.singletonMap("croid", croId)
        ApiRequest.request(
            "api/v1/transaction_state",
            params,
            TransactionStateResponse::class.java,
            object : ResponseCallback<ResponseWrapper<TransactionStateResponse>> {
                override fun onSuccess(response: ResponseWrapper<TransactionStateResponse>) {
                    onTransactionListenerSoftReference?.get()?.onTransactionStateResult(
                        if (response.isSuccess) 0 else -121,
                        response.message,
                        croId
                    )
                    // Removed on every response. When a retry message later calls this method
                    // again for the same id, contains is false, so a completed state is then
                    // reported as 0 with the success prompt.
                    croIds.remove(croId)
                    // Restore example with ids A and B: A completed leaves [B] and queries B, then
                    // B completed leaves [] and posts -123. For an id not in croIds, completed
                    // posts 0. A success whose completed flag is not true retries after 3 s, and a
                    // failed response posts -121.
                    if (response.isSuccess && contains && response.data?.completed == true && croIds.isEmpty()) {
                        //恢复购买，前面的检查是否已完成
                        onIapResult(
                            -123,
                            R.string.payment_func_completed,
                            R.string.payment_func_completed_tips
                        )
                    } else if (response.isSuccess && contains && response.data?.completed == true && croIds.isNotEmpty()) {
                        //恢复购买，还有下一个croId需要检查是否已完成
                        transactionState(skuType, croIds[0])
                    } else if (response.isSuccess && !contains && response.data?.completed == true) {
                        //交易成功
                        onIapResult(
                            0,
                            R.string.payment_func_success,
                            R.string.payment_func_success_tips,
                            croId
                        )
                    } else if (response.isSuccess) {
                        //交易状态未确定，继续查询
                        val msg = Message.obtain()
                        msg.what = MSG_CODE_TRANSACTION_STATE
                        msg.data = bundleOf(
                            "sku_type" to skuType,
                            "cro_id" to croId,
                            "message" to (response.message ?: "")
                        )
                        handler.sendMessageDelayed(msg, TRANSACTION_STATE_RETRY_INTERVAL * 1000L)
                    } else {
                        //交易失败
                        onIapResult(
                            -121,
                            R.string.payment_func_fail,
                            R.string.payment_func_error_transaction_failed,
                            croId
                        )
                    }
                }

                // Network errors always schedule a retry; the limit on retries is enforced in
                // handleMessage, not here.
                override fun onError(error: ResponseError) {
                    onTransactionListenerSoftReference?.get()?.onTransactionStateResult(
                        -400, error.message, croId
                    )
                    val msg = Message.obtain()
                    msg.what = MSG_CODE_TRANSACTION_STATE
                    msg.data = bundleOf(
                        "sku_type" to skuType,
                        "cro_id" to croId,
                        "message" to (error.message ?: "")
                    )
                    handler.sendMessageDelayed(msg, TRANSACTION_STATE_RETRY_INTERVAL * 1000L)
                }

                override fun onRequest() {
                    handler.sendEmptyMessage(MSG_CODE_REQUEST)
                }
            }
        )
    }

    /**
     * Sends the stored purchase to the server for verification. The purchase JSON is AES/CBC
     * encrypted with the CryptoConfig key, Base64 encoded and sent as plat_data, together with
     * plat 1 and the extra data; for non-INAPP types the JSON is first wrapped with the stored
     * price. With needRetry false, errors are not retried, no request notice is posted, and any
     * response leads straight to consume.
     */
    fun verify(
        skuType: String,
        extraData: String,
        extraData2: String?,
        transactionState: Boolean? = null,
        needRetry: Boolean = true,
    ) {
        // May be null when nothing is stored under extraData. The INAPP source is then null; for
        // other types the wrapper is built around the literal text null.
        val purchase = purchases[extraData]
        val params = mutableMapOf<String, String?>(
            "plat" to "1",
            "extra_data" to extraData
        )
        if (!extraData2.isNullOrEmpty()) {
            params["extra_data2"] = extraData2
        }
        // The same key bytes also serve as the CBC IV below, which AES requires to be 16 bytes.
        // Any exception from Cipher is caught and leaves plat_data empty.
        val secretKey = CryptoConfig.keys.key
        val keyArray = secretKey.toByteArray(Charset.defaultCharset())
        // The price that PurchaseFlowCallback saved under a purchase token; null when none was
        // stored.
        val price = KeyValueStore.named(IapStorageKey::class.java.simpleName)
            .getOrDefault("${purchase?.purchaseToken}_price", null)
        // Example subscription body with a stored price of 9.99:
        // {"info":<originalJson>,"price":9.99}. The price is inserted unquoted, exactly as stored,
        // and INAPP sends originalJson alone.
        val platDataSrc = if (BillingClient.SkuType.INAPP == skuType) {
            purchase?.originalJson
        } else {
            "{" +
                    "\"info\":" + purchase?.originalJson +
                    (if (price == null) {
                        ""
                    } else {
                        ",\"price\":" + price
                    }) + "}"
        }
        var enCodeFormat: ByteArray? = platDataSrc?.toByteArray(Charset.defaultCharset())
        // Missing or empty input, or an empty key, skips encryption. A null enCodeFormat later
        // becomes an empty byte array, so plat_data is sent as an empty string rather than left
        // out.
        if (enCodeFormat == null || enCodeFormat.isEmpty() || keyArray.isEmpty()) {
            enCodeFormat = null
        } else {
            enCodeFormat = try {
                val key: Key = SecretKeySpec(keyArray, "AES")
                val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                if (keyArray.isEmpty()) {
                    cipher.init(Cipher.ENCRYPT_MODE, key)
                } else {
                    cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(keyArray))
                }
                val encrypt = cipher.doFinal(enCodeFormat)
                encrypt
            } catch (thr: Throwable) {
                thr.printStackTrace()
                null
            }
        }

        // Null or empty ciphertext gives an empty array. Otherwise Base64 with NO_WRAP keeps the
        // encoded value on one line with no line breaks.
        val byteArray =
            if (enCodeFormat == null) ByteArray(0) else if (enCodeFormat.isEmpty()) ByteArray(
                0
            ) else Base64.encode(
                enCodeFormat,
                Base64.NO_WRAP
            )
        val encryptData =
            if (byteArray == null) null else {
                try {
                    String(byteArray, if (StringUtils.isSpace("") || !Charset.isSupported("")) charset("UTF-8") else charset(""))
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                    String(byteArray)
                }
            }
        params["plat_data"] = encryptData
        // INAPP goes to the v1 verify endpoint; every other type goes to v2 verify_sub.
        val url = if (BillingClient.SkuType.INAPP == skuType) {
            "api/v1/verify"
        } else {
            "api/v2/verify_sub"
        }
        val responseCallback = object : ResponseCallback<ResponseWrapper<VerifyResponse>> {
            override fun onSuccess(response: ResponseWrapper<VerifyResponse>) {
                // The transaction listener hears every response: 0 for success and -120 otherwise.
                onTransactionListenerSoftReference?.get()?.onVerifyResult(
                    if (response.isSuccess) 0 else -120,
                    response.message,
                    purchase,
                    extraData,
                    extraData2
                )
                // Non-retrying path: it reports -123 only when the order is verified and no
                // transaction-state check was requested. It then calls consume whatever the verify
                // result was, and that consume retries on failure because its needRetry defaults
                // to true.
                if (!needRetry) {
                    if (transactionState != true && response.isSuccess && response.data?.verified == true) {
                        onIapResult(
                            -123,
                            R.string.payment_func_completed,
                            R.string.payment_func_completed_tips
                        )
                    }
                    consume(skuType, extraData)
                    return
                }
                // Verified or consumed means the server accepted the order. With transactionState
                // true it resets the poll counter and polls the returned croId, or an empty string
                // if none came back; otherwise it reports -123 only when verified. Consume runs
                // only when verified. Server code -205 reports a duplicated order, and any other
                // failure reports an invalid one.
                if (response.isSuccess) {
                    if (response.data?.verified == true || response.data?.consumed == true) {
                        if (transactionState == true) {
                            transactionStateRetryCount = 0
                            transactionState(skuType, response.data?.croId ?: "")
                        } else {
                            if (response.data?.verified == true) {
                                onIapResult(
                                    -123,
                                    R.string.payment_func_completed,
                                    R.string.payment_func_completed_tips
                                )
                            }
                        }
                    }
                    if (response.data?.verified == true) {
                        consumeRetryCount = 0
                        consume(skuType, extraData, needRetry)
                    }
                } else if (response.code == -205) {
                    //订单重复
                    onIapResult(
                        -120,
                        R.string.payment_func_fail,
                        R.string.payment_func_error_transaction_duplicated
                    )
                } else {
                    //订单无效
                    onIapResult(
                        -120,
                        R.string.payment_func_fail,
                        R.string.payment_func_error_transaction_invalid
                    )
                }
            }

            override fun onError(error: ResponseError) {
                onTransactionListenerSoftReference?.get()?.onVerifyResult(
                    -400,
                    error.message,
                    purchase,
                    extraData,
                    extraData2
                )
                // With needRetry false an error ends here, and no result is posted to the app
                // listener.
                if (!needRetry) {
                    return
                }
                // The retry message carries extraData2 and the error text, so the give-up branch
                // in handleMessage can report them.
                val msg = Message.obtain()
                msg.what = MSG_CODE_VERIFY
                msg.data = bundleOf(
                    "sku_type" to skuType,
                    "extra_data" to extraData,
                    "extra_data2" to extraData2,
                    "message" to ((error.message) ?: "")
                )
                handler.sendMessageDelayed(msg, VERIFY_RETRY_INTERVAL * 1000L)
            }

            // Non-retrying verifies, which PurchaseQueryCallback and repeated purchase tokens use,
            // post no request notice.
            override fun onRequest() {
                if (needRetry) {
                    handler.sendEmptyMessage(MSG_CODE_REQUEST)
                }
            }
        }
        ApiRequest.request(
            url,
            params,
            VerifyResponse::class.java,
            responseCallback
        )
    }

    /**
     * The message codes only need to be distinct what values. Each retry waits 3 seconds and stops
     * at the fifth retry message, so verify, for example, runs at most 5 times: the first call and
     * four retries.
     */
    companion object {
        private const val MSG_CODE_CONSUME = 100
        private const val MSG_CODE_VERIFY = 110
        private const val MSG_CODE_TRANSACTION_STATE = 120
        private const val MSG_CODE_RETURN = 130
        private const val MSG_CODE_REQUEST = 140
        private const val CONSUME_MAX_RETRY_COUNT = 5
        private const val CONSUME_RETRY_INTERVAL = 3//seconds
        private const val VERIFY_MAX_RETRY_COUNT = 5
        private const val VERIFY_RETRY_INTERVAL = 3//seconds
        private const val TRANSACTION_STATE_MAX_RETRY_COUNT = 5
        private const val TRANSACTION_STATE_RETRY_INTERVAL = 3//seconds
    }
}
