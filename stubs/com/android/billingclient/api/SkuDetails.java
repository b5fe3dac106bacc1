// Stand-in for Play Billing's com.android.billingclient.api.SkuDetails: a subscription product
// as the store lists it. Only a test makes one (from a JSON text with the fields "productId",
// "type", "price", "price_currency_code" and optional "freeTrialPeriod") and registers it with
// BillingClient.registerSkuDetailsForTest.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        // An empty productId is not checked here, while Play Billing's constructor throws
        // IllegalArgumentException for it.
        this.json = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    public String getFreeTrialPeriod() {
        return json.optString("freeTrialPeriod");
    }
}
