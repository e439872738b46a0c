package com.mironex.youlouk.ui;

import android.view.View;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.internal.play_billing.zzco;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Billing connection listener. On success it queries existing subscriptions, and that query then
 * requests product details.
 */
class AppSubscribeActivity$5 implements BillingClientStateListener {
    /**
     * Set on the first disconnect and never cleared, so this listener only ever schedules one
     * reconnect.
     */
    private boolean reconnect;

    final AppSubscribeActivity activity;

    public static void reconnectBilling(AppSubscribeActivity$5 listener) {
        listener.reconnectBilling();
    }

    public static void showProgress(AppSubscribeActivity$5 listener) {
        listener.showProgress();
    }

    public static void hideSetupView(AppSubscribeActivity$5 listener) {
        listener.hideSetupView();
    }

    public static void hideProgress(AppSubscribeActivity$5 listener) {
        listener.hideProgress();
    }

    public static void requestProductDetails(AppSubscribeActivity$5 listener) {
        listener.queryProductDetails();
    }

    public AppSubscribeActivity$5(final AppSubscribeActivity activity) {
        super();
        this.reconnect = false;
        this.activity = activity;
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        if (!AppSubscribeActivity.isAlive(activity)) return;

        // The setup loading view is hidden whatever the result.
        activity.runOnUiThread(() -> hideSetupView());

        int billingResponse = billingResult.a;

        // Only OK continues. Any other result stops here, and the offer list stays empty.
        switch (billingResponse) {
            // The play billingClient responded normally
            case BillingClient.BillingResponseCode.OK:
                // Query active purchases to tell
                // this Android device which products the user purchased.
                queryActivePurchases();
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                activity.getString(2131951645);
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                activity.getString(2131951652);
                break;
            // The device doesn't support Google Play Billing clients
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                activity.getString(2131951647);
                break;
            default:
                activity.getString(2131951646);
                break;
        }
    }

    private void hideSetupView() {
        AppSubscribeActivity.getBinding(activity).loadingProgress.setVisibility(View.GONE);
    }

    private void queryActivePurchases() {
        // Runs only when the client is ready; otherwise there is no progress dialog and no product
        // query.
        if (AppSubscribeActivity.getBillingClient(activity) != null && AppSubscribeActivity.getBillingClient(activity).isReady()) {
            final QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();


            if (AppSubscribeActivity.getBillingClient(activity) != null) {

                // Dismissed later by the product details listener, or by hideProgress when the
                // client is missing.
                activity.runOnUiThread(() -> showProgress());

                AppSubscribeActivity.getBillingClient(activity).queryPurchasesAsync(params, new AppSubscribeActivity$5$1
                        (this));

            }
        }
    }

    private void queryProductDetails() {
        QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder();
        // Must match SUBS_PRODUCT_ID in the activity.
        builder.a = "product_demo_2";
        builder.b = BillingClient.ProductType.SUBS;
        QueryProductDetailsParams.Product item = builder.build();

        final ArrayList<QueryProductDetailsParams.Product> list = new java.util.ArrayList<>();
        list.add(item);

        final QueryProductDetailsParams.Builder builderQueryProductDetailsParams = QueryProductDetailsParams.newBuilder();
        zzco productList = null;

        if (list.isEmpty()) {
            throw new IllegalArgumentException("Product list cannot be empty.");
        } else {
            final HashSet hashSet = new java.util.HashSet();
            for (QueryProductDetailsParams.Product product : list) {
                // All products in one query must share a type, and "play_pass_subs" is left out of
                // that count. With a single product this never throws.
                if(!"play_pass_subs".equals(product.b)) {
                    hashSet.add(product.b);
                }
            }
            if (hashSet.size() > 1) {
                throw new IllegalArgumentException("All products should be of the same product type.");
            } else {
                productList = zzco.m(list);
                if (productList == null) {
                    throw new IllegalArgumentException("Product list must be set to a non empty list.");
                } else {
                    builderQueryProductDetailsParams.a = productList;
                }
            }
        }

        if (AppSubscribeActivity.getBillingClient(activity) != null) {

            AppSubscribeActivity.getBillingClient(activity).queryProductDetailsAsync(builderQueryProductDetailsParams.build(),
                    new AppSubscribeActivity$5$2(this));
        }else {
            activity.runOnUiThread(() -> hideProgress());
        }
    }


    @Override
    public void onBillingServiceDisconnected() {
        // Try to restart the connection by calling the startConnection() method.
        if (reconnect) {
            return;
        }

        if (AppSubscribeActivity.getHandler(activity) != null) {
            reconnect = true;
            // Retries after 3000 ms on the activity's handler. onStop clears that handler,
            // dropping any retry still pending.
            AppSubscribeActivity.getHandler(activity).postDelayed(() -> reconnectBilling(), 3000);

        }
    }

    private void reconnectBilling() {
        // Passes the same listener instance, so the reconnect flag carries over to the new
        // connection.
        AppSubscribeActivity.getBillingClient(activity).startConnection(AppSubscribeActivity.getBillingClientStateListener(activity));
    }

    private void showProgress() {
        if (!AppSubscribeActivity.getProgressDialog(activity).isShowing()){
            AppSubscribeActivity.getProgressDialog(activity).show();
        }
    }

    private void hideProgress() {
        if (AppSubscribeActivity.getProgressDialog(activity).isShowing()){
            AppSubscribeActivity.getProgressDialog(activity).dismiss();
        }
    }
}
