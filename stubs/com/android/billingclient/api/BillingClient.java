// Stand-in for Google Play Billing (com.android.billingclient.api): the client of a local store that
// answers unpaid. It lists the products of its catalogue (addProduct); every purchase flow ends
// USER_CANCELED and nothing is owned, unless a test's own succeedNextPurchase makes the next one succeed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /**
     * Static, so all clients share one catalogue and one set of owned purchases, filled only by
     * addProduct and by purchase flows. The real client reads both from the Play Store.
     */
    private static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static String nextToken;

    /** Puts a product in the store's catalogue, e.g. ("gem", "inapp", "$0.99"). */
    public static void addProduct(String productId, String type, String formattedPrice) {
        catalogue.put(productId, new ProductDetails(productId, type, formattedPrice));
    }

    /** Test hook: the next purchase flow is paid and owns a purchase with this token. */
    public static void succeedNextPurchase(String purchaseToken) {
        nextToken = purchaseToken;
    }

    /**
     * The context is ignored here, while the real builder needs it to reach the Play Store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    private BillingResult result(int code) {
        return new BillingResult(ready ? code : BillingResponseCode.SERVICE_DISCONNECTED, ready ? "" : "Service disconnected");
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always connects on the next main-looper turn and never calls onBillingServiceDisconnected.
     * The real client binds to the Play Store service and can lose that connection.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            ProductDetails details = catalogue.get(p.productId);
            if (ready && details != null && details.getProductType().equals(p.productType)) list.add(details);
        }
        BillingResult r = result(BillingResponseCode.OK);
        handler.post(() -> l.onProductDetailsResponse(r, list));
    }

    /**
     * Unlike the real flow, no purchase screen opens, and the activity only supplies the package
     * name. The outcome (USER_CANCELED, ITEM_ALREADY_OWNED or OK with a new purchase) still
     * reaches the listener on the main looper.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return result(BillingResponseCode.OK);
        ProductDetails details = params.productDetailsParams.get(0).productDetails;
        String id = details.getProductId();
        int code = BillingResponseCode.USER_CANCELED;
        List<Purchase> bought = null;
        for (Purchase p : owned) {
            if (p.getSkus().contains(id)) code = BillingResponseCode.ITEM_ALREADY_OWNED;
        }
        if (code != BillingResponseCode.ITEM_ALREADY_OWNED && nextToken != null) {
            try {
                JSONObject json = new JSONObject().put("orderId", "GPA." + System.nanoTime())
                        .put("packageName", activity.getPackageName()).put("productId", id)
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("purchaseToken", nextToken).put("acknowledged", false);
                if (params.obfuscatedAccountId != null) json.put("obfuscatedAccountId", params.obfuscatedAccountId);
                bought = new ArrayList<>();
                bought.add(new Purchase(json.toString(), ""));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            owned.addAll(bought);
            nextToken = null;
            code = BillingResponseCode.OK;
        }
        BillingResult r = new BillingResult(code, code == BillingResponseCode.USER_CANCELED ? "User canceled" : "");
        List<Purchase> purchases = bought;
        handler.post(() -> listener.onPurchasesUpdated(r, purchases));
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener l) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : owned) {
            ProductDetails details = catalogue.get(p.getSkus().get(0));
            if (ready && details != null && details.getProductType().equals(skuType)) list.add(p);
        }
        BillingResult r = result(BillingResponseCode.OK);
        handler.post(() -> l.onQueryPurchasesResponse(r, list));
    }

    private Purchase find(String token) {
        for (Purchase p : owned) if (p.getPurchaseToken().equals(token)) return p;
        return null;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        Purchase p = find(params.purchaseToken);
        if (ready && p != null) owned.remove(p);
        BillingResult r = result(p == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK);
        handler.post(() -> l.onConsumeResponse(r, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        Purchase p = find(params.purchaseToken);
        if (ready && p != null) {
            try {
                owned.set(owned.indexOf(p), new Purchase(new JSONObject(p.getOriginalJson()).put("acknowledged", true).toString(), ""));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        BillingResult r = result(p == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK);
        handler.post(() -> l.onAcknowledgePurchaseResponse(r));
    }
}
