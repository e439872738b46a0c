package com.mironex.youlouk.ui;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

/**
 * Fills the offer list from product details and closes the loading dialog.
 */
class AppSubscribeActivity$5$2
        implements ProductDetailsResponseListener {

    final AppSubscribeActivity$5 this$1;

    public AppSubscribeActivity$5$2(final AppSubscribeActivity$5 this$1) {
        super();
        this.this$1 = this$1;
    }

    public static void dismissProgress(AppSubscribeActivity$5$2 listener) {
        listener.dismissProgress();
    }

    public static void applyProductDetails(AppSubscribeActivity$5$2 listener, List list) {
        listener.applyProductDetails(list);
    }

    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
        // After destroy, the dialog and the list are both left untouched.
        if (!AppSubscribeActivity.isAlive(this$1.activity)) return;

        // An OK result with no products keeps the current rows and selection.
        if (billingResult.a == BillingClient.BillingResponseCode.OK) {
            if (!productDetailsList.isEmpty()) {
                this$1.activity.runOnUiThread(() -> applyProductDetails(productDetailsList));
            }
        } else {
            final AppSubscribeActivity activity = this$1.activity;
            Snackbar.make(activity, AppSubscribeActivity.getBinding(activity).getRoot(), "server is busy!", Snackbar.LENGTH_SHORT)
                    .show();
        }

        // Posted for every result, so the dialog closes whether loading succeeded or failed.
        this$1.activity.runOnUiThread(() -> dismissProgress());
    }

    private void applyProductDetails(List<ProductDetails> productDetails) {
        AppSubscribeActivity.getAdapter(this$1.activity).setProducts(productDetails);
        // The first row, which is the highest price after sorting, becomes the default selection
        // so the pay button works without a tap. It stays null if no rows were built.
        this$1.activity.activeSubscribeProducts =
                AppSubscribeActivity.getAdapter(this$1.activity).setActive(0);
    }

    private void dismissProgress(){
        if (AppSubscribeActivity.getProgressDialog(this$1.activity).isShowing()){
            AppSubscribeActivity.getProgressDialog(this$1.activity).dismiss();
        }
    }

    private void logProductInfo(List<ProductDetails> productDetails) {
        if (productDetails == null || productDetails.isEmpty()) return;

        for (ProductDetails product : productDetails) {
        }
    }
}
