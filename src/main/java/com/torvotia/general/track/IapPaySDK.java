/*
 * Wraps Google Play in-app purchases through an IapLifecycle: init registers lifecycle observers
 * and result listeners once, pay starts a purchase, checkPayOrder collects the account ids of
 * existing in-app purchases, and getPrice with getPrice2 look up a product's formatted price. A
 * single lazily created instance holds the shared state: the IapLifecycle, the activity from init,
 * the caller's AdBackListener and the current goods and order ids. The final purchase outcome
 * reaches the caller through the IapListener set in init, not through pay's own listener, and it
 * reports the ids that pay stored or onVerifyResult recovered. init must have run with payments
 * enabled before any other method uses mIapLifecycle.
 */
package com.torvotia.general.track;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.common.util.CollectionUtils;
import com.torvotia.general.Constants;
import com.torvotia.general.ad.AdBackListener;
import com.torvotia.general.ad.AdLogHelper;
import com.torvotia.general.ad.AppOpenManager;
import com.torvotia.general.lifecycle.ActivityLifecycleTracker;
import com.torvotia.general.utils.AppLogger;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.ThreadUtils;
import com.torvotia.general.utils.Utils;
import com.lambda.common.iap.core.IapLifecycle;
import com.lambda.common.iap.google.BillingClientLifecycle;

import iap.IapStorageKey;

import iapapi.IapClientConfig;
import model.ConsumeListener;
import model.IapListener;
import model.PurchaseListener;
import model.PurchaseQueryListener;
import model.SkuDetailsListener;
import model.TransactionListener;

import iapgoogle.IapRegistry;

import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import session.SessionInfo;

import org.json.JSONObject;

import device.DeviceInfo;
import device.NetworkInfo;
import device.PrefsHelper;

import signature.AppSignatureProvider;

public class IapPaySDK {
    private final static String TAG = "IapPaySDK.";

    /**
     * First argument of AdBackListener.onBack: iSuccess with a result value, iFail with a code or
     * message.
     */
    private static final int iSuccess = 0;
    private static final int iFail = 1;
    private static final int iError = 2;

    /**
     * Shown to the user when the billing request is refused in onPurchaseRequest.
     */
    private static final String payTips01 = "Oops, we're not ready yet! \nPlease try again later";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static IapPaySDK instance = null;
    private static final AtomicBoolean isInit = new AtomicBoolean(false);

    /**
     * Collects purchase account ids during one checkPayOrder query; it is reset to null at the
     * start of each query.
     */
    private String checkPayOrderBack;
    /**
     * Product details from the last successful getPrice query; null until one succeeds, which is
     * what getPrice2 waits for.
     */
    private List<ProductDetails> mPriceList;

    /**
     * Ids of the purchase in progress, set by pay and possibly replaced in onVerifyResult;
     * onIapResult reads them when reporting.
     */
    public String mGoodsId = "";
    public String mOrderId = "";


    public IapLifecycle mIapLifecycle;

    /**
     * 上下文
     */
    private Activity mContext;

    /**
     * 回调
     */
    private AdBackListener mAdRewardListener;

    /**
     * 第一次获取费用
     */
    public boolean isGetPriceFirst = true;


    private IapPaySDK() {
    }

    public static IapPaySDK getInstance() {
        if (instance == null) {
            instance = new IapPaySDK();
        }
        return instance;
    }

    public void init(Activity activity) {
        LogUtils.d(TAG + "init");
        // Payment is on only when IS_USE_PAY contains the text checked here; otherwise init
        // returns before isInit is set, so a later call can still initialize.
        if (!Constants.IS_USE_PAY.contains("ture")) {
            LogUtils.d(TAG + "pay is close");
            return;
        }

        // Reached only after the enable check, so just one call per process gets past this guard.
        if (isInit.getAndSet(true)) {
            LogUtils.d(TAG + "is already init");
            return;
        }
        // pay uses this activity to launch billing and to build the device snapshot; because init
        // passes here once, it never changes afterwards.
        mContext = activity;
        IapLifecycle iapLifecycle;
        LifecycleOwner lifecycleOwner = AppOpenManager.getLifecycleOwner();
        {
            iapLifecycle = new IapLifecycle();
            // The IapLifecycle observes the shared lifecycle owner, so it follows that owner's
            // lifecycle events.
            lifecycleOwner.getLifecycle().addObserver(iapLifecycle);
            this.mIapLifecycle = iapLifecycle;

            // 只在第一次初始化时设置支付客户端配置
            IapClientConfig clientConfig = new IapClientConfig(Constants.baseUrl, "YOUR_IAP_APP_KEY", AppSignatureProvider.INSTANCE, null);
            // The registry config has its own once-only flag, so it is written at most once per
            // process even if this class is not the first to set it.
            if (!IapStorageKey.initialized.getAndSet(true)) {
                IapRegistry.clientConfig = clientConfig;
            }
        }

        //初始化BillingClient
        lifecycleOwner = AppOpenManager.getLifecycleOwner();
        // The billing client observer is attached to the same lifecycle owner, after the
        // IapLifecycle observer.
        lifecycleOwner.getLifecycle().addObserver(BillingClientLifecycle.INSTANCE);

        // 添加ConsumeListener
        iapLifecycle.addOnConsumeListener(new ConsumeListener() {
            @Override
            public void onConsumeResult(int responseCode, @Nullable String debugMessage, @Nullable Purchase purchase) {
                LogUtils.d(TAG + "onConsumeResult" + ",code=" + responseCode + ",msg=" + debugMessage + ",purchase=" + purchase);
            }
        });
        // 添加TransactionListener
        iapLifecycle.addOnTransactionListener(new TransactionListener() {
            @Override
            public void onTransactionStateResult(int responseCode, @Nullable String debugMessage, @Nullable String croId) {
                LogUtils.d(TAG + "onTransactionStateResult" + ",code=" + responseCode + ",msg=" + debugMessage + ",croId=" + croId);
            }

            @Override
            public void onVerifyResult(int responseCode, @Nullable String debugMessage, @Nullable Purchase purchase, @Nullable String extraData, @Nullable String extraData2) {
                LogUtils.d(TAG + "onVerifyResult" + ",code=" + responseCode + ",msg=" + debugMessage + ",purchase=" + purchase + ",extraData=" + extraData + ",extraData2=" + extraData2);
                // extraData2 is built in pay. For example, "A12_&_gem" gives mOrderId "A12" and
                // mGoodsId "gem", which onIapResult then reports. Null or separator-less extra data
                // (a purchase restored without it) keeps the current ids.
                String[] ids = extraData2 == null ? new String[0] : extraData2.split("_&_", -1);
                // The limit -1 keeps trailing empty parts, so "A12_&_" still gives two entries and
                // sets mGoodsId to an empty string.
                if (ids.length > 1) {
                    mOrderId = ids[0];
                    mGoodsId = ids[1];
                }
            }
        });
        // 添加IapListener
        iapLifecycle.addOnIapListener(new IapListener() {
            @Override
            public void onIapResult(int responseCode, int titleResId, int contentResId, @Nullable String croId) {
                LogUtils.d(TAG + "onIapResult" + ",code=" + responseCode + ",titleResId=" + titleResId + ",contentResId=" + contentResId + ",croId=" + croId + ",mOrderId=" + mOrderId + ",mGoodsId=" + mGoodsId);
                // Only response code -123 takes the success path; every other code, 0 included, is
                // logged as a failure with that code and sent as iFail. Both paths pass mOrderId
                // as the result.
                if (responseCode == -123) {
                    eventPaySuccess(mGoodsId, mOrderId);
                    if (mAdRewardListener != null) {
                        mAdRewardListener.onBack(iSuccess, mOrderId);
                    }
                } else {
                    eventPayError(mGoodsId, mOrderId, responseCode + "");
                    if (mAdRewardListener != null) {
                        mAdRewardListener.onBack(iFail, mOrderId);
                    }
                }
            }

            @Override
            public void onRequest() {
                LogUtils.d(TAG + "onRequest");
            }
        });


    }

    public void pay(String goodsId, String orderId, AdBackListener adRewardListener) {
        // While isGetPriceFirst is true, pay starts an asynchronous price query for the product;
        // the purchase below does not wait for it, and with a null listener its result is only
        // kept in mPriceList.
        if (isGetPriceFirst) {
            LogUtils.d(TAG + "not get price");
            getPrice(goodsId, "inapp", null);
        }

        // Listener and ids are stored before launching so the IapListener from init can report
        // this purchase; a later pay call replaces them, so only the latest caller is notified.
        mAdRewardListener = adRewardListener;
        mGoodsId = goodsId;
        mOrderId = orderId;
        LogUtils.d(TAG + "mGoodsId=" + mGoodsId + ",mOrderId=" + mOrderId);


        eventPay(goodsId, orderId);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sku", goodsId);
            // user_event_info holds the getPayBase snapshot as a string inside the JSON; if a put
            // throws, the JSON keeps only what was added before the exception.
            jsonObject.put("user_event_info", getPayBase(mContext, mOrderId).toString());
        } catch (Exception e) {
            LogUtils.d(TAG + "pay params error,e=" + e);
        }
        String data = jsonObject.toString();
        // Joined with the same "_&_" separator that onVerifyResult splits on: order "A12" and
        // goods "gem" give "A12_&_gem".
        String extraData = orderId + "_&_" + goodsId;
        AdLogHelper.log(TAG + "pay data=", data);

        IapLifecycle iapLifecycle = mIapLifecycle;
        // The registry is pointed at this lifecycle before the purchase starts.
        IapRegistry.currentIapLifecycle = iapLifecycle;
        // 发起购买
        iapLifecycle.purchase(
                mContext,
                goodsId,
                data,
                extraData,
                1,
                "inapp",
                "",
                null,
                new PurchaseListener() {
                    @Override
                    public void onPurchaseRequest(int responseCode, @Nullable String debugMessage) {
                        LogUtils.d(TAG + "onPurchaseRequest" + ",code=" + responseCode + ",msg=" + debugMessage);
                        // Any non-zero code means the request was not accepted; the user sees
                        // payTips01, and the caller's listener is not called from here.
                        if (responseCode != 0) {
                            showToast(payTips01);
                        }
                    }

                    @Override
                    public void onPurchaseResult(
                            int responseCode,
                            @Nullable String debugMessage,
                            @Nullable Purchase purchase,
                            @Nullable String price) {
                        // Only logged; the outcome reaches the caller through onIapResult,
                        // registered in init.
                        LogUtils.d(TAG + "onPurchaseResult" + ",code=" + responseCode + ",msg=" + debugMessage + ",purchase=" + purchase + ",price=" + price);

                    }
                });
    }

    // 查询上次订单是否成功并且消耗
    public void checkPayOrder(AdBackListener adRewardListener) {
        // Cleared before querying so ids from an earlier call are not reported again.
        checkPayOrderBack = null;
        IapLifecycle iapLifecycle = mIapLifecycle;
        iapLifecycle.queryPurchase(
                "inapp",
                new PurchaseQueryListener() {
                    @Override
                    public void onPurchaseQueryResult(int responseCode, @Nullable String debugMessage, @NonNull List<? extends Purchase> purchases) {
                        LogUtils.d(TAG + "onPurchaseQueryResult" + ",code=" + responseCode + ",msg=" + debugMessage + ",purchases=" + purchases.toString());

                        // Ids are joined with "&" in list order; purchases with account ids "o1"
                        // and "o2" give "o1&o2".
                        if (purchases.size() > 0) {
                            for (Purchase purchase : purchases) {
                                if (checkPayOrderBack == null) {
                                    checkPayOrderBack = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                                } else {
                                    checkPayOrderBack = checkPayOrderBack + "&" + purchase.getAccountIdentifiers().getObfuscatedAccountId();
                                }
                            }
                        }

                        // Sends iFail with the response code when nothing was collected, else
                        // iSuccess with the joined ids.
                        if (checkPayOrderBack == null) {
                            if (adRewardListener != null) {
                                adRewardListener.onBack(iFail, responseCode + "");
                            }
                        } else {
                            if (adRewardListener != null) {
                                adRewardListener.onBack(iSuccess, checkPayOrderBack);
                            }
                        }
                    }
                });
    }

    private void retryGetPrice2(String goodsId, String type, AdBackListener listener) {
        // Re-enters getPrice2 after its one-second delay, so the check repeats until mPriceList is
        // set.
        getPrice2(goodsId, type, listener);
    }

    public void getPrice(String goodsId, String type, AdBackListener listener) {
        // Always queries "inapp"; type is only passed on to getPrice2.
        mIapLifecycle.querySku(
                "inapp",
                CollectionUtils.listOf(goodsId),
                new SkuDetailsListener() {
                    @Override
                    public void onSkuQueryResult(int responseCode, @Nullable String debugMessage, @NonNull List<ProductDetails> list) {
                        LogUtils.d(TAG + "onSkuQueryResult" + ",code=" + responseCode + ",msg=" + debugMessage + ",list=" + list);

                        // Success replaces any earlier list and then resolves the price; failure
                        // reports debugMessage as iFail.
                        if (responseCode == 0) {
                            //成功
                            mPriceList = list;
                            getPrice2(goodsId, type, listener);
                        } else {
                            isGetPriceFirst = true;
                            if (listener != null) {
                                listener.onBack(iFail, debugMessage);
                            }
                        }
                    }
                });
    }

    public void getPrice2(String goodsId, String type, AdBackListener listener) {
        if (mPriceList == null) {
            // Polls once a second on the UI thread until a query has filled mPriceList; it does
            // not start a query itself.
            ThreadUtils.runOnUiThreadDelayed(() -> retryGetPrice2(goodsId, type, listener), 1000);
            return;
        }
        for (int i = 0; i < mPriceList.size(); i++) {
            String productId = mPriceList.get(i).getProductId();
            // The one-time offer is read for every entry before the id is compared, so each
            // product in the list must have one-time purchase offer details.
            String formattedPrice = mPriceList.get(i).getOneTimePurchaseOfferDetails().getFormattedPrice();
            if (productId.equals(goodsId)) {
                // The result has the form "id&price", for example "gem&$0.99"; the listener is
                // called once per matching entry and not at all when nothing matches.
                String price = productId + "&" + formattedPrice;
                if (listener != null) {
                    listener.onBack(iSuccess, price);
                }
            }
        }
    }

    /**
     * Builds the device and session snapshot sent with each purchase; fields are added in order,
     * so an exception leaves only the earlier ones, which are logged and still returned.
     */
    private static JSONObject getPayBase(Context context, String orderId) {
        JSONObject payMap = new JSONObject();
        try {
            payMap.put("event", "paymentInit");
            payMap.put("edata", "");
            payMap.put("game_order_id", orderId);
            payMap.put("rid", UUID.randomUUID().toString());
            payMap.put("ets", System.currentTimeMillis());
            payMap.put("app", context.getPackageName());
            payMap.put("avc", DeviceInfo.getAppVersion(context));
            payMap.put("did", DeviceInfo.getDeviceId(context));
            payMap.put("lang", DeviceInfo.getLanguage());
            payMap.put("os", "android");
            payMap.put("osv", Build.VERSION.RELEASE);
            payMap.put("mfr", Build.MANUFACTURER);
            payMap.put("brand", Build.BRAND);
            payMap.put("model", Build.MODEL);
            long fi = SessionInfo.session.installTime;
            // Uses the stored session install time and falls back to the device's install time
            // when it is 0.
            payMap.put("fi", fi == 0 ? DeviceInfo.getInstallTime(context) : fi);
            payMap.put("fe", SessionInfo.session.firstEnter);
            payMap.put("sh", DeviceInfo.formatDimension(DeviceInfo.getScreenHeight(context)));
            payMap.put("sw", DeviceInfo.formatDimension(DeviceInfo.getScreenWidth(context)));
            payMap.put("so", DeviceInfo.getOrientation(context));
            payMap.put("nt", NetworkInfo.getNetworkType(context));
            payMap.put("cr", NetworkInfo.getCarrier(context));
            payMap.put("mccmnc", NetworkInfo.getMccMnc(context));
            SharedPreferences preferences = PrefsHelper.preferences;
            // Both coordinates default to 0.0 when no location has been stored.
            payMap.put("lat", preferences.getFloat("Latitude", 0.0F));
            payMap.put("lon", preferences.getFloat("Longitude", 0.0F));
            // Offset in whole hours, truncated by integer division, taken at the current time:
            // +05:30 is 19,800,000 ms and gives 5, and -03:30 gives -3.
            int timeZone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60 / 60 / 1000;
            payMap.put("tzoff", timeZone);
            payMap.put("rf", PrefsHelper.getString("referrer", ""));
            payMap.put("dl", PrefsHelper.getString("deeplink", ""));
            payMap.put("imei", "");
            payMap.put("andid", DeviceInfo.getAndroidId(context));
            payMap.put("oaid", "");
        } catch (Exception e) {
            LogUtils.d(TAG + "getPayBase error=" + e);
        }
        return payMap;
    }

    /**
     * 输出log
     */
    private void eventPay(String goodsId, String orderId) {
        // Logged when pay starts, before the billing flow is launched.
        Bundle bundle = new Bundle();
        bundle.putString("goodsId", goodsId);
        bundle.putString("orderId", orderId);
        AppLogger.LogEvent(AppLogger.EVENT_NAME_IAP_INAPP_REQUEST, bundle);

    }

    /**
     * 输出log
     */
    private void eventPayError(String goodsId, String orderId, String error) {
        Bundle bundle = new Bundle();
        bundle.putString("goodsId", goodsId);
        bundle.putString("orderId", orderId);
        // The failure code is the onIapResult response code as text.
        bundle.putString(AppLogger.EVENT_PARAM_FAILED_CODE, error);
        AppLogger.LogEvent(AppLogger.EVENT_NAME_IAP_INAPP_FAILED, bundle);
    }

    /**
     * 输出log
     */
    private void eventPaySuccess(String goodsId, String orderId) {
        Bundle bundle = new Bundle();
        bundle.putString("goodsId", goodsId);
        bundle.putString("orderId", orderId);
        AppLogger.LogEvent(AppLogger.EVENT_NAME_IAP_INAPP_REVENUE, bundle);
    }

    /**
     * 弹出提示
     */
    public static void displayToast(String msg) {
        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        // Falls back to the app context when no activity is current.
        Toast.makeText(activity != null ? activity : Utils.getContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 弹出提示
     */
    public static void showToast(String msg) {
        LogUtils.d(TAG + "showToast,msg=" + msg);
        // Posted to the UI thread so it can be called from any thread.
        ThreadUtils.runOnUiThread(() -> displayToast(msg));
    }


}
