// Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api), a billing
// service that is not rebuilt. It reaches no store and answers unpaid: setup succeeds, a SKU query
// answers only the products a test listed with addSkuDetails, and a billing flow is cancelled
// unless a test recorded a purchase with recordPurchase. Nothing in the app calls those two.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponseCode() {
        }
    }

    private static final Map<String, SkuDetails> storeProducts = new LinkedHashMap<>();
    private static final List<Purchase> recordedPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Test use only: lists a product in the stand-in store, so SKU queries answer it.
     */
    public static synchronized void addSkuDetails(SkuDetails details) {
        storeProducts.put(details.getSku(), details);
    }

    /**
     * Test use only: the next billing flow completes with this purchase.
     */
    public static synchronized void recordPurchase(Purchase purchase) {
        recordedPurchases.add(purchase);
    }

    /**
     * Test use only: empties the stand-in store and drops recorded purchases.
     */
    public static synchronized void reset() {
        storeProducts.clear();
        recordedPurchases.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.getSkusList()) {
                if (storeProducts.containsKey(sku)) {
                    found.add(storeProducts.get(sku));
                }
            }
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> purchases;
        synchronized (BillingClient.class) {
            purchases = new ArrayList<>(recordedPurchases);
            recordedPurchases.clear();
        }
        BillingResult result = new BillingResult(purchases.isEmpty() ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK);
        if (listener != null) {
            listener.onPurchasesUpdated(result, purchases.isEmpty() ? null : purchases);
        }
        return result;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
