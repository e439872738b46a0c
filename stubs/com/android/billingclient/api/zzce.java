// Stand-in for Play Billing's internal per-item check of BillingFlowParams (a Consumer): every item must be there.
package com.android.billingclient.api;

import java.util.function.Consumer;

public final class zzce implements Consumer<Object> {
    @Override
    public void accept(Object productDetailsParams) {
        if (productDetailsParams == null) {
            throw new NullPointerException("ProductDetailsParams cannot be null.");
        }
    }
}
