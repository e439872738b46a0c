// Stand-in for Play Billing's PendingPurchasesParams: the client accepts pending purchases. It carries nothing here.
package com.android.billingclient.api;

public final class PendingPurchasesParams {
}
