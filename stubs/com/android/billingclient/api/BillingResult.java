// Stand-in for Google Play Billing's BillingResult (com.android.billingclient.api): the response
// code of a stand-in BillingClient answer.
package com.android.billingclient.api;

public final class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
