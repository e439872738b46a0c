// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing 7.x), with the members the
// paywall calls, under the names it calls them by. There is no Play Store here: the client connects at once, knows
// the products of catalogue.json beside it, keeps the account's purchases in the app's own preferences (none, unless
// a test adds one with addPurchase) and answers every purchase flow unpaid: no purchase, BILLING_UNAVAILABLE.
// Answers come on the main thread, as the real client's do; each call it answers is logged under "BillingStandIn".
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String SUBS = "subs";
    }

    public static final class Builder {
        private final Context context;
        public PendingPurchasesParams a;
        public PurchasesUpdatedListener c;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Builds even with no purchases listener or pending-purchases params; Play Billing's build
         * throws IllegalArgumentException without either.
         */
        public BillingClient build() {
            return new BillingClient(context.getApplicationContext(), c);
        }
    }

    private static final String TAG = "BillingStandIn";
    private static final String STORE = "billing_stand_in", PURCHASES = "purchases";
    private static JSONArray catalogue;

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** The one way to give this stand-in's account a purchase (a test's call): the purchase JSON as Play gives it. */
    public static void addPurchase(Context context, String purchaseJson) {
        try {
            JSONArray purchases = purchases(context);
            purchases.put(new JSONObject(purchaseJson));
            save(context, purchases);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        Log.i(TAG, "startConnection");
        main.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Answers even if startConnection never ran, as do the other calls here; Play Billing answers
     * SERVICE_DISCONNECTED on an unconnected client.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> list = new ArrayList<>();
        JSONArray purchases = purchases(context);
        for (int i = 0; i < purchases.length(); i++) {
            JSONObject product = product(purchases.optJSONObject(i).optString("productId"));
            if (product != null && product.optString("type").equals(params.productType)) {
                list.add(new Purchase(purchases.optJSONObject(i)));
            }
        }
        Log.i(TAG, "queryPurchasesAsync " + params.productType + ": " + list.size());
        main.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product wanted : params.productList) {
            JSONObject product = product(wanted.a);
            if (product != null && product.optString("type").equals(wanted.b)) {
                list.add(new ProductDetails(product));
            }
        }
        Log.i(TAG, "queryProductDetailsAsync: " + list.size());
        main.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        JSONArray purchases = purchases(context);
        for (int i = 0; i < purchases.length(); i++) {
            JSONObject purchase = purchases.optJSONObject(i);
            if (purchase.optString("purchaseToken").equals(params.a)) {
                // Play refuses to acknowledge a purchase twice.
                code = purchase.optBoolean("acknowledged", true) ? BillingResponseCode.ERROR : BillingResponseCode.OK;
                try {
                    purchase.put("acknowledged", true);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        save(context, purchases);
        Log.i(TAG, "acknowledgePurchase " + params.a + ": " + code);
        BillingResult result = new BillingResult(code);
        main.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingFlowParams.ProductDetailsParams bought = params.c.get(0);
        Log.i(TAG, "launchBillingFlow " + bought.a.productId + " offer " + bought.b);
        // No payment can be made here: the flow ends unpaid, with no purchase.
        main.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    private static JSONArray purchases(Context context) {
        SharedPreferences store = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        try {
            return new JSONArray(store.getString(PURCHASES, "[]"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void save(Context context, JSONArray purchases) {
        context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit().putString(PURCHASES, purchases.toString()).apply();
    }

    // The product of catalogue.json with this id, or null.
    private static synchronized JSONObject product(String productId) {
        if (catalogue == null) {
            try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                catalogue = new JSONObject(out.toString(StandardCharsets.UTF_8.name())).getJSONArray("products");
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("catalogue.json", e);
            }
        }
        for (int i = 0; i < catalogue.length(); i++) {
            if (catalogue.optJSONObject(i).optString("productId").equals(productId)) return catalogue.optJSONObject(i);
        }
        return null;
    }
}
