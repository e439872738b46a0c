// Stand-in for Play Billing's BillingFlowParams: what a purchase flow buys (a product and one of its offers).
package com.android.billingclient.api;

import com.google.android.gms.internal.play_billing.zzco;

import java.util.ArrayList;

public final class BillingFlowParams {
    // Whether the first product names a package, the subscription update, the products and the (older) SKU list.
    public boolean a;
    public SubscriptionUpdateParams b;
    public zzco<ProductDetailsParams> c;
    public ArrayList<Object> d;

    public static final class Builder {
        public ArrayList<ProductDetailsParams> a;
    }

    public static final class ProductDetailsParams {
        // The product and the offer token of the offer bought.
        public final ProductDetails a;
        final String b;

        public ProductDetailsParams(Builder builder) {
            this.a = builder.a;
            this.b = builder.b;
        }

        public static final class Builder {
            public ProductDetails a;
            public String b;
        }
    }

    public static final class SubscriptionUpdateParams {
        public static final class Builder {
            // Set when no earlier purchase is replaced.
            public boolean a;
        }
    }
}
