// Stand-in for Play Billing's Purchase: one purchase of the account, as the JSON Play gives it.
package com.android.billingclient.api;

import org.json.JSONObject;

public final class Purchase {
    // The purchase's JSON ("productId", "purchaseToken", "purchaseState", "acknowledged", ...).
    public final JSONObject c;

    Purchase(JSONObject json) {
        this.c = json;
    }
}
