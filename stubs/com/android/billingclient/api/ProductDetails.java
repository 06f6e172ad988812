// Stand-in for Google Play Billing (com.android.billingclient.api): a catalogue product.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final String formattedPrice;

    ProductDetails(String productId, String productType, String formattedPrice) {
        this.productId = productId;
        this.productType = productType;
        this.formattedPrice = formattedPrice;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.SkuType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails() : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.SkuType.SUBS.equals(productType) ? Collections.singletonList(new SubscriptionOfferDetails()) : null;
    }

    public final class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return formattedPrice;
        }

        /**
         * Parsed from the formatted price ("$0.99" gives 990000), whereas the real value comes
         * from the store.
         */
        public long getPriceAmountMicros() {
            return Math.round(Double.parseDouble(formattedPrice.replaceAll("[^0-9.]", "")) * 1_000_000);
        }
    }

    public final class SubscriptionOfferDetails {
        /**
         * Made from the product id here; real tokens come from the store.
         */
        public String getOfferToken() {
            return productId + ".offer";
        }
    }

    @Override
    public String toString() {
        return "ProductDetails{" + productId + "," + productType + "," + formattedPrice + "}";
    }
}
