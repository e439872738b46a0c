// Stand-in for Play Billing's AcknowledgePurchaseParams: which purchase to acknowledge.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    // The purchase token.
    public String a;
}
