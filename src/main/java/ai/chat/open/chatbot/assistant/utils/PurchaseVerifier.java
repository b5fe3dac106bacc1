/*
 * Finds out whether the user holds an active premium subscription and turns billing response codes
 * into readable messages. verify asks the billing client for subscription purchases, moves the
 * answer onto the main thread, checks each purchase's product ID against the premium product IDs
 * kept in string resources, and reports the outcome through VerifyCallback. Every outcome is also
 * written to AppPreferences through setMessageShown, and that saved flag is read elsewhere, for
 * example by RecentChatsAdapter, so the callback result and the stored flag are always set
 * together. When nothing valid is found, PremiumConfig.fallbackPremium is reported instead of a
 * hard false.
 */
package ai.chat.open.chatbot.assistant.utils;

import ai.chat.open.chatbot.assistant.R;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public class PurchaseVerifier {

    /**
     * Receives the verification outcome on the main thread; purchase is the matching purchase when
     * isPremium comes from a valid subscription and null otherwise.
     */
    public interface VerifyCallback {
        void onResult(boolean isPremium, Purchase purchase);
    }

    /**
     * The billing client must already be connected before this is called, since it queries right
     * away without checking the connection.
     */
    public static void verify(BillingClient androidGoogleYDoBileClient, Context context, VerifyCallback verifyCallback) {
        androidGoogleYDoBileClient.queryPurchasesAsync("subs", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                // The purchases listener may run off the main thread, so the callback and the
                // preference write are posted to the main looper where callers can touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Without an active premium subscription the configured fallback state is reported
                        if (purchases == null || purchases.isEmpty()) {
                            verifyCallback.onResult(PremiumConfig.fallbackPremium, null);
                            AppPreferences.setMessageShown(context, PremiumConfig.fallbackPremium);
                            return;
                        }

                        for (Purchase purchase : purchases) {
                            // Only the first product ID of each purchase is compared against the
                            // premium product IDs.
                            String sku = purchase.getSkus().get(0);
                            if (sku.equals(context.getString(R.string.sku_premium_weekly)) || sku.equals(context.getString(R.string.sku_premium_monthly)) || sku.equals(context.getString(R.string.sku_premium_1month))
                                    || sku.equals(context.getString(R.string.sku_premium_yearly)) || sku.equals(context.getString(R.string.sku_premium_1year))) {
                                // A pending purchase, or one that has not been acknowledged, does
                                // not count as premium even when its product ID matches.
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.isAcknowledged()) {
                                    verifyCallback.onResult(true, purchase); // 有效 Premium
                                    AppPreferences.setMessageShown(context, true);
                                    return;
                                }
                                verifyCallback.onResult(PremiumConfig.fallbackPremium, null);
                                AppPreferences.setMessageShown(context, PremiumConfig.fallbackPremium);
                            } else {
                                verifyCallback.onResult(PremiumConfig.fallbackPremium, null);
                                AppPreferences.setMessageShown(context, PremiumConfig.fallbackPremium);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Maps a BillingClient response code to a localized message; an unknown code, such as one
     * added in a newer billing library, returns an empty string, so callers should be ready to
     * show nothing.
     */
    public static String getResponseMessage(int responseCode, Context context) {
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                return context.getString(R.string.response_code_ok);
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return context.getString(R.string.response_code_user_canceled);
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return context.getString(R.string.response_code_service_unavailable);
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return context.getString(R.string.response_code_billing_unavailable);
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return context.getString(R.string.response_code_item_unavailable);
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return context.getString(R.string.response_code_developer_error);
            case BillingClient.BillingResponseCode.ERROR:
                return context.getString(R.string.response_code_error);
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return context.getString(R.string.response_code_item_already_owned);
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return context.getString(R.string.response_code_item_not_owned);
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return context.getString(R.string.response_code_service_disconnected);
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return context.getString(R.string.response_code_feature_not_supported);
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return context.getString(R.string.response_code_service_timeout);
            default:
                return "";
        }
    }
}
