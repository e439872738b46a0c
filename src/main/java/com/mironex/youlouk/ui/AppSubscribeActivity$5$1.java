package com.mironex.youlouk.ui;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

/**
 * Receives existing subscription purchases, then always goes on to load product details.
 */
class AppSubscribeActivity$5$1
        implements PurchasesResponseListener {

    final AppSubscribeActivity$5 this$1;

    public AppSubscribeActivity$5$1(final AppSubscribeActivity$5 this$1) {
        super();
        this.this$1 = this$1;
    }


    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
        // After destroy nothing happens, not even the product query.
        if (!AppSubscribeActivity.isAlive(this$1.activity)) return;

        if (billingResult.a == BillingClient.BillingResponseCode.OK
                && !purchases.isEmpty()) {
            for (Purchase p : purchases) {
                // Purchases whose "purchaseState" is 4 are skipped. A missing key reads as 1, so
                // those purchases are handled.
                if (p.c.optInt("purchaseState", 1) != 4) {
                    AppSubscribeActivity.dispatchPurchase(this$1.activity, p);
                }
            }
        }
        // Runs whatever the query returned, so an empty or failed purchase query still loads
        // products.
        AppSubscribeActivity$5.requestProductDetails(this$1);
    }
}
