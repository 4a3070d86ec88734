/* Stand-in for anjlab's PurchaseInfo: a purchase, as its data and as the store's JSON text (not signed here). */
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
    public final String responseData;
    public final String signature = null;
    public final PurchaseData purchaseData;

    PurchaseInfo(PurchaseData data) {
        purchaseData = data;
        // purchaseState is always 0 here, whatever the data holds.
        responseData = String.format("{\"orderId\":\"%s\",\"packageName\":\"%s\",\"productId\":\"%s\",\"purchaseTime\":%d,"
                + "\"purchaseState\":0,\"purchaseToken\":\"%s\"}", data.orderId, data.packageName, data.productId,
                data.purchaseTime.getTime(), data.purchaseToken);
    }
}
