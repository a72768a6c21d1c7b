// Stand-in for Google Play Billing's Purchase (com.android.billingclient.api): a purchase as the
// store reports it, in its original JSON. Only a test makes one (BillingClient.recordPurchase).
package com.android.billingclient.api;

public class Purchase {

    private final String originalJson;
    private final String signature;

    public Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
