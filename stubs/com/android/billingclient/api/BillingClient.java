// Stand-in for Play Billing's com.android.billingclient.api.BillingClient (not served by any
// registry here). It answers as for a user who has paid nothing: the connection succeeds, purchase
// queries return no purchases, product queries return no products, and the purchase flow reports
// the product unavailable. Only a test's own call may change that:
//   registerSkuDetailsForTest / registerProductDetailsForTest make product queries return those
//   products; registerPurchaseForTest makes purchase queries return that purchase and lets the
//   purchase flow for its product report it bought; resetForTest forgets all of them.
// Callbacks are posted to the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final List<SkuDetails> testSkuDetails = new ArrayList<>();
    private static final List<ProductDetails> testProductDetails = new ArrayList<>();
    private static final List<Purchase> testPurchases = new ArrayList<>();

    /** Test only: product queries return this product from now on. */
    public static synchronized void registerSkuDetailsForTest(SkuDetails skuDetails) {
        testSkuDetails.add(skuDetails);
    }

    /** Test only: product details queries return this product from now on. */
    public static synchronized void registerProductDetailsForTest(ProductDetails productDetails) {
        testProductDetails.add(productDetails);
    }

    /** Test only: the user owns this purchase from now on. */
    public static synchronized void registerPurchaseForTest(Purchase purchase) {
        testPurchases.add(purchase);
    }

    /** Test only: forget every registered product and purchase. */
    public static synchronized void resetForTest() {
        testSkuDetails.clear();
        testProductDetails.clear();
        testPurchases.clear();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here, while Play Billing's builder keeps it to reach the store
        // service.
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        // This stub is ready at once, always reports OK and never calls
        // onBillingServiceDisconnected. Play Billing binds to the store asynchronously and can
        // report failure or disconnection.
        ready = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> purchases;
        synchronized (BillingClient.class) {
            // The product type is ignored, so inapp and subs queries both get every registered
            // purchase. Play Billing returns only purchases of the requested type.
            purchases = new ArrayList<>(testPurchases);
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(), purchases));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(params.productType, listener);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (SkuDetails skuDetails : testSkuDetails) {
                // Only ids are matched here, not params.type, whereas Play Billing answers only
                // for the requested type.
                if (params.skus.contains(skuDetails.getSku())) {
                    found.add(skuDetails);
                }
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(result(), found));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (ProductDetails productDetails : testProductDetails) {
                for (QueryProductDetailsParams.Product product : params.products) {
                    if (productDetails.getProductId().equals(product.productId)) {
                        found.add(productDetails);
                        break;
                    }
                }
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result(), found));
    }

    /**
     * No store to pay in: the flow reports the product unavailable, unless a test registered a
     * purchase of that product, which is then reported bought.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<String> productIds = params.productIds();
        List<Purchase> bought = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : testPurchases) {
                for (String sku : purchase.getSkus()) {
                    if (productIds.contains(sku)) {
                        bought.add(purchase);
                        break;
                    }
                }
            }
        }
        BillingResult billingResult = new BillingResult(bought.isEmpty()
                ? BillingResponseCode.ITEM_UNAVAILABLE : BillingResponseCode.OK);
        if (purchasesUpdatedListener != null) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(billingResult,
                    bought.isEmpty() ? null : bought));
        }
        return billingResult;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (Purchase purchase : testPurchases) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    purchase.acknowledged = true;
                    code = BillingResponseCode.OK;
                }
            }
        }
        BillingResult billingResult = new BillingResult(code);
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(billingResult));
    }

    private BillingResult result() {
        return new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            // A null listener is accepted here and purchase updates are then dropped, while Play
            // Billing's build() throws IllegalArgumentException without one.
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Pending purchases must be enabled.");
            }
            return new BillingClient(listener);
        }
    }
}
