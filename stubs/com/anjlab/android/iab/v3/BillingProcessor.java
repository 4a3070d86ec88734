/*
 * Stand-in for anjlab's BillingProcessor (Play billing). It answers unpaid: the store lists no product and
 * the user owns nothing, a purchase or a subscription ends in a billing error, a consume answers false.
 * Only a test's own call (addProduct, addOwnedPurchase) adds a product or an owned purchase.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingProcessor {
    /** Play's answer when there is no billing to be had */
    private static final int BILLING_UNAVAILABLE = 3;

    private static final List<SkuDetails> products = new CopyOnWriteArrayList<>();
    private static final Map<String, PurchaseData> owned = new ConcurrentHashMap<>();

    private final Context context;
    private final IBillingHandler handler;

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.context = context;
        this.handler = handler;
        handler.onBillingInitialized();
    }

    /** For tests only: the store lists the product (not a subscription) at the price. */
    public static void addProduct(String productId, String title, String description, double price, String currency) {
        products.add(new SkuDetails(productId, title, description, price, currency));
    }

    /** For tests only: the user owns the product, bought now in the order. */
    public static void addOwnedPurchase(String productId, String orderId) {
        PurchaseData purchase = new PurchaseData();
        purchase.orderId = orderId;
        purchase.productId = productId;
        purchase.purchaseTime = new Date();
        purchase.purchaseState = PurchaseState.PurchasedSuccessfully;
        purchase.purchaseToken = UUID.randomUUID().toString();
        owned.put(productId, purchase);
    }

    public List<SkuDetails> getPurchaseListingDetailsOrThrow(ArrayList<String> productIdList) {
        List<SkuDetails> listed = new ArrayList<>();
        for (SkuDetails product : products) {
            if (productIdList.contains(product.productId)) {
                listed.add(product);
            }
        }
        return listed;
    }

    public List<SkuDetails> getSubscriptionListingDetailsOrThrow(ArrayList<String> productIdList) {
        return new ArrayList<>();
    }

    public boolean purchase(Activity activity, String productId) {
        handler.onBillingError(BILLING_UNAVAILABLE, null);
        return false;
    }

    public boolean subscribe(Activity activity, String productId) {
        handler.onBillingError(BILLING_UNAVAILABLE, null);
        return false;
    }

    public boolean consumePurchase(String productId) {
        return owned.remove(productId) != null;
    }

    /** The owned purchases are all here already. */
    public boolean loadOwnedPurchasesFromGoogle() {
        return true;
    }

    public List<String> listOwnedProducts() {
        return new ArrayList<>(owned.keySet());
    }

    public List<String> listOwnedSubscriptions() {
        return new ArrayList<>();
    }

    public TransactionDetails getPurchaseTransactionDetails(String productId) {
        PurchaseData purchase = owned.get(productId);
        if (purchase == null) {
            return null;
        }
        purchase.packageName = context.getPackageName();
        return new TransactionDetails(new PurchaseInfo(purchase));
    }

    public TransactionDetails getSubscriptionTransactionDetails(String productId) {
        return null;
    }

    /** Opens no screen of its own, so there is no result to handle. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
    }
}
