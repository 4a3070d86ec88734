/*
 * Connects Google Play billing, through the anjlab BillingProcessor library, to a callback-based
 * store interface. The constructor registers with TPNEnvironment so that activity lifecycle and
 * result events reach this object, and init creates the processor and stores the listener that the
 * other calls use. Work that calls the billing library runs through AsyncTask.execute, so
 * callbacks arrive on a background thread. Purchase outcomes, consumptions, restores and billing
 * errors all reach moduleListener as a map whose "name" is "storeTransaction" and whose
 * "transaction" is a detail map; product listings go to the callback passed to loadProducts
 * instead.
 */
package plugin.tpngoogleiap;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import br.com.draderex.tpnlibrary.TPNActivityListener;
import br.com.draderex.tpnlibrary.TPNEnvironment;
import br.com.draderex.tpnlibrary.DraderexIAP;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.love2d.android.Callback;

public class GoogleIAP implements TPNActivityListener, BillingProcessor.IBillingHandler, DraderexIAP
{
    private static final String TAG = "GoogleIAP";
    
    /**
     * Set by init and cleared by onDestroy; receives every storeTransaction message, including
     * those that come from library callbacks.
     */
    private Callback moduleListener;
    /**
     * Created in init with this object as its handler, and released and nulled in onDestroy;
     * onActivityResult and buildListingDetails check it for null, but the purchase, consume and
     * restore tasks use it directly, so init must run before them.
     */
    private BillingProcessor billingProcessor;
    
    public GoogleIAP()
    {
        // Without this registration, onActivityResult would never reach the processor and purchase
        // flows would get no result.
        TPNEnvironment.registerActivityListeners(this);
    }
    
    @Override
    public void onDestroy()
    {
        // Release happens before the field is nulled, so the library can unbind its service while
        // it still has a reference.
        if (this.billingProcessor != null)
            this.billingProcessor.release();
        
        this.billingProcessor = null;
        this.moduleListener = null;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Hands the purchase flow's activity result to the library, which then calls
        // onProductPurchased or onBillingError here.
        if (billingProcessor != null)
            billingProcessor.handleActivityResult(requestCode, resultCode, data);
    }
    
    public void init(Callback listener, String publicKey)
    {
        this.moduleListener = listener;
        // Passing this as the IBillingHandler is what routes the library's purchase and error
        // callbacks to the methods below.
        this.billingProcessor = new BillingProcessor(TPNEnvironment.getActivity(), publicKey, this);
    }
    
    @Override
    public void loadProducts(@NonNull final ArrayList<String> productList, @NonNull final Callback callback)
    {
        // Listing queries are done off the calling thread, and the callback is invoked from the
        // background task, not from the thread that called loadProducts.
        AsyncTask.execute(new Runnable()
        {
            @Override
            public void run()
            {
                List<SkuDetails> skuDetailsList = buildListingDetails(productList);
                ArrayList<Object> products = new ArrayList<>();
                
                for (SkuDetails skuDetails : skuDetailsList) {
                    products.add(skuDetailsToMap(skuDetails));
                }
                
                HashMap<String, Object> map = new HashMap<>();
                map.put("products", products);
                
                // The map holds only "products"; that list is empty when no ids are given, the
                // processor is gone, or every query fails.
                callback.invokeWith(map);
            }
        });
    }
    
    @NonNull
    private List<SkuDetails> buildListingDetails(ArrayList<String> productList)
    {
        List<SkuDetails> skuDetails = new ArrayList<>();
        ArrayList<String> productBatch = new ArrayList<>();
        
        // Ids are queried in groups of at most 20, for example 45 ids become batches of 20, 20 and
        // 5.
        final int maxBatchSize = 20;
        
        int index;
        // The loop advances by the batch size rather than by one, so it ends once every id has
        // gone into some batch.
        for (index = 0; index < productList.size();) {
            // The single batch list is reused, so it has to be cleared before each new slice is
            // copied in.
            productBatch.clear();
            
            // Batch size is the smaller of 20 and the ids still left: with 45 ids and index 40, it
            // is 5.
            int currListingIndex = maxBatchSize > (productList.size() - index) ? productList.size() - index : maxBatchSize;
            
            productBatch.addAll(productList.subList(index, index + currListingIndex));
            // The index moves forward before querying, so a failed query cannot make the loop
            // retry the same batch forever.
            index += currListingIndex;
            
            // Purchase listing details
            if (billingProcessor == null)
                break;
            
            // Each batch is asked for both as in-app products and as subscriptions; an exception
            // is only logged, so one failing batch or type does not drop the results of the
            // others.
            try {
                skuDetails.addAll(billingProcessor.getPurchaseListingDetailsOrThrow(productBatch));
            }
            catch(Exception e) {
                Log.i(TAG, "Unable to getPurchaseListingDetails: " + e);
            }
            
            // Subscription listing details
            if (billingProcessor == null)
                break;
            
            try {
                skuDetails.addAll(billingProcessor.getSubscriptionListingDetailsOrThrow(productBatch));
            }
            catch(Exception e) {
                Log.i(TAG, "Unable to getSubscriptionListingDetails: " + e);
            }
        }
        
        return skuDetails;
    }
    
    @Override
    public void purchase(@NonNull final String productIdentifier)
    {
        AsyncTask.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Only starts the purchase flow; its outcome comes back later through
                // onProductPurchased or onBillingError.
                billingProcessor.purchase(TPNEnvironment.getActivity(), productIdentifier);
            }
        });
    }
    
    @Override
    public void purchaseSubscription(@NonNull final String productIdentifier)
    {
        AsyncTask.execute(new Runnable()
        {
            @Override
            public void run()
            {
                billingProcessor.subscribe(TPNEnvironment.getActivity(), productIdentifier);
            }
        });
    }
    
    @Override
    public void consumePurchase(@NonNull final String productIdentifier)
    {
        AsyncTask.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // A message is sent only when the library reports success; a failed consumption
                // produces no message, and the message carries only the state, not the product id.
                if (billingProcessor.consumePurchase(productIdentifier)) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("state", "consumed");
                    
                    HashMap<String, Object> message = new HashMap<>();
                    message.put("name", "storeTransaction");
                    message.put("transaction", map);
                    
                    moduleListener.invokeWith(message);
                }
            }
        });
    }
    
    @Override
    public void restore()
    {
        AsyncTask.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Refreshes the library's owned-purchase cache from Google before it is read
                // below.
                billingProcessor.loadOwnedPurchasesFromGoogle();
                
                ArrayList<TransactionDetails> transactions = new ArrayList<>();
                for (String productIdentifier : billingProcessor.listOwnedProducts()) {
                    TransactionDetails transactionDetails = billingProcessor.getPurchaseTransactionDetails(productIdentifier);
                    
                    // Owned ids whose transaction details come back null are skipped.
                    if (transactionDetails != null)
                        transactions.add(transactionDetails);
                }
                
                for (String productIdentifier : billingProcessor.listOwnedSubscriptions()) {
                    TransactionDetails subscriptionDetails = billingProcessor.getSubscriptionTransactionDetails(productIdentifier);
                    
                    if (subscriptionDetails != null)
                        transactions.add(subscriptionDetails);
                }
                
                // One message is sent per owned product or subscription, each with state
                // "restored" whatever its purchase state; nothing is sent when nothing is owned.
                for (TransactionDetails transaction : transactions) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("name", "storeTransaction");
                    map.put("transaction", transactionDetailsToMap(transaction, "restored"));
                    
                    moduleListener.invokeWith(map);
                }
            }
        });
    }

    @NonNull
    private Map<String, Object> skuDetailsToMap(SkuDetails skuDetails)
    {
        HashMap<String, Object> map = new HashMap<>();
        map.put("title", skuDetails.title);
        map.put("description", skuDetails.description);
        map.put("price", skuDetails.priceValue);
        map.put("localizedPrice", skuDetails.priceText);
        map.put("productIdentifier", skuDetails.productId);
        // "price" is the decimal value while this is the integer in micros, for example a price of
        // 0.99 appears as 990000.
        map.put("priceAmountMicros", skuDetails.priceLong);
        map.put("priceCurrencyCode", skuDetails.currency);
        
        return map;
    }
    
    @NonNull
    private Map<String, Object> transactionDetailsToMap(TransactionDetails details, String state)
    {
        HashMap<String, Object> map = new HashMap<>();
        PurchaseData purchaseData = details.purchaseInfo.purchaseData;
        
        map.put("identifier", purchaseData.orderId);
        map.put("packageName", purchaseData.packageName);
        map.put("productIdentifier", purchaseData.productId);
        
        // "date" is milliseconds since the epoch and is left out when the purchase time is absent.
        if (purchaseData.purchaseTime != null)
            map.put("date", purchaseData.purchaseTime.getTime());
        
        // An explicit state overrides the purchase state: restore passes "restored", while
        // onProductPurchased passes null and gets the mapped state.
        if (state != null)
            map.put("state", state);
        else
            map.put("state", purchaseStateToString(purchaseData.purchaseState));
        
        map.put("token", purchaseData.purchaseToken);
        map.put("originalJson", details.purchaseInfo.responseData);
        // "originalJson" and "receipt" hold the same raw response data.
        map.put("receipt", details.purchaseInfo.responseData);
        map.put("signature", details.purchaseInfo.signature);
        
        return map;
    }
    
    @NonNull
    private Map<String, Object> transactionDetailsToMap(TransactionDetails details)
    {
        return transactionDetailsToMap(details, null);
    }
    
    @NonNull
    private String purchaseStateToString(PurchaseState purchaseState)
    {
        // Only three purchase states get their own name; every other state becomes "unknown".
        switch (purchaseState) {
            case PurchasedSuccessfully:
                return "purchased";
                
            case Canceled:
                return "cancelled";
                
            case Refunded:
                return "refunded";
                
            default:
                return "unknown";
        }
    }
    
    /**
     * Nothing is acknowledged or consumed here; consumption happens only through consumePurchase.
     */
    @Override
    public void finishTransaction(Map message) { }
    
    @Override
    public void onBillingInitialized() { }
    
    @Override
    public void onPurchaseHistoryRestored() { }
    
    @Override
    public void onProductPurchased(@NonNull String productId, TransactionDetails details)
    {
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", "storeTransaction");
        map.put("transaction", transactionDetailsToMap(details));
        // The state here comes from purchaseStateToString, for example PurchasedSuccessfully
        // becomes "purchased".
        moduleListener.invokeWith(map);
    }
    
    @Override
    public void onBillingError(int errorCode, Throwable error)
    {
        // The error map carries only the numeric library code, both raw and in the message text;
        // the Throwable and the product id are not passed on.
        HashMap<String, Object> details = new HashMap<>();
        details.put("state", "failed");
        details.put("errorType", errorCode);
        details.put("errorString", "An error has occurred during your purchase. Code: " + errorCode);
        
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", "storeTransaction");
        map.put("transaction", details);
        
        moduleListener.invokeWith(map);
    }
    
    /**
     * These lifecycle hooks do nothing; only onDestroy and onActivityResult act on activity
     * events.
     */
    @Override
    public void onCreate() { }
    
    @Override
    public void onResume() { }
    
    @Override
    public void onStart() { }
    
    @Override
    public void onStop() { }
    
    @Override
    public void onPause() { }
}
