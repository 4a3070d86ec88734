/* Stand-in for anjlab's PurchaseData: what a purchase is. */
package com.anjlab.android.iab.v3;

import java.util.Date;

public class PurchaseData {
    public String orderId;
    public String packageName;
    public String productId;
    public Date purchaseTime;
    public PurchaseState purchaseState;
    public String purchaseToken;
}
