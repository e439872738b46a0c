// Stand-in for Play Billing's QueryProductDetailsParams: the products (id and type) to look up.
package com.android.billingclient.api;

import com.google.android.gms.internal.play_billing.zzco;

public final class QueryProductDetailsParams {
    final zzco<Product> productList;

    private QueryProductDetailsParams(zzco<Product> productList) {
        this.productList = productList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        // The product list.
        public zzco<Product> a;

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(a);
        }
    }

    public static final class Product {
        // The product id and its type (BillingClient.ProductType).
        final String a;
        public final String b;

        private Product(String id, String type) {
            this.a = id;
            this.b = type;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            public String a;
            public String b;

            public Product build() {
                // Unlike Play Billing, this does not throw when the product id or type is missing.
                return new Product(a, b);
            }
        }
    }
}
