/* Stand-in for anjlab's PurchaseState. */
package com.anjlab.android.iab.v3;

public enum PurchaseState {
    PurchasedSuccessfully,
    Canceled,
    Refunded
}
