// Stand-in for Play Billing's BillingResult (com.android.billingclient:billing 7.x): the answer of each billing call.
package com.android.billingclient.api;

public final class BillingResult {
    // The response code (BillingClient.BillingResponseCode), under the name the paywall reads it by.
    public final int a;

    BillingResult(int responseCode) {
        this.a = responseCode;
    }
}
