// Stand-in for Play Billing's ProductDetails: one product of the store, read from catalogue.json, with its offers.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetails {
    final String productId;
    // The subscription offers; null for a product that is not a subscription.
    public final List<SubscriptionOfferDetails> h;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    private final String packageName;

    ProductDetails(JSONObject json) {
        productId = json.optString("productId");
        packageName = json.optString("packageName");
        JSONObject oneTime = json.optJSONObject("oneTimePurchaseOfferDetails");
        oneTimePurchaseOfferDetails = oneTime == null ? null : new OneTimePurchaseOfferDetails(oneTime.optString("offerToken"));
        JSONArray offers = json.optJSONArray("subscriptionOfferDetails");
        if (offers == null) {
            h = null;
            return;
        }
        h = new ArrayList<>();
        for (int i = 0; i < offers.length(); i++) {
            JSONObject offer = offers.optJSONObject(i);
            JSONArray phases = offer.optJSONArray("pricingPhases");
            List<PricingPhase> list = new ArrayList<>();
            for (int j = 0; phases != null && j < phases.length(); j++) {
                JSONObject phase = phases.optJSONObject(j);
                list.add(new PricingPhase(phase.optString("formattedPrice"), phase.optLong("priceAmountMicros"),
                        phase.optString("billingPeriod")));
            }
            h.add(new SubscriptionOfferDetails(offer.optString("offerToken"), new PricingPhases(list)));
        }
    }

    // The one-time purchase offer; null for a subscription.
    public OneTimePurchaseOfferDetails a() {
        return oneTimePurchaseOfferDetails;
    }

    // The package the product belongs to, or "" when the catalogue names none.
    public String d() {
        return packageName;
    }

    public static final class OneTimePurchaseOfferDetails {
        // The offer token.
        public final String a;

        OneTimePurchaseOfferDetails(String offerToken) {
            this.a = offerToken;
        }
    }

    public static final class SubscriptionOfferDetails {
        // The offer token and the offer's pricing phases.
        public final String a;
        public final PricingPhases b;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.a = offerToken;
            this.b = pricingPhases;
        }
    }

    public static final class PricingPhases {
        // The phases, in order.
        public final List<PricingPhase> a;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.a = pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        // The formatted price ("$9.99"), the price in micros and the ISO 8601 billing period ("P1M").
        public final String a;
        public final long b;
        public final String c;

        PricingPhase(String formattedPrice, long priceAmountMicros, String billingPeriod) {
            this.a = formattedPrice;
            this.b = priceAmountMicros;
            this.c = billingPeriod;
        }
    }
}
