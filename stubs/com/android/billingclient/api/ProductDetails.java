// Stand-in for Play Billing's com.android.billingclient.api.ProductDetails: a product with its
// subscription offers and their pricing phases. Only a test makes one, from a JSON text:
// {"productId":..,"productType":..,"subscriptionOfferDetails":[{"offerToken":..,
//  "pricingPhases":[{"formattedPrice":..,"priceCurrencyCode":..}]}]}, and registers it with
// BillingClient.registerProductDetailsForTest.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetails {
    private final JSONObject json;
    private final List<SubscriptionOfferDetails> offers = new ArrayList<>();

    public ProductDetails(String originalJson) throws JSONException {
        this.json = new JSONObject(originalJson);
        JSONArray array = json.optJSONArray("subscriptionOfferDetails");
        for (int i = 0; array != null && i < array.length(); i++) {
            offers.add(new SubscriptionOfferDetails(array.getJSONObject(i)));
        }
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductType() {
        return json.optString("productType");
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        // A missing offer array gives an empty list here, while Play Billing returns null for
        // products without subscription offers.
        return offers;
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(JSONObject json) throws JSONException {
            offerToken = json.optString("offerToken");
            pricingPhases = new PricingPhases(json.optJSONArray("pricingPhases"));
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> list = new ArrayList<>();

        PricingPhases(JSONArray array) throws JSONException {
            for (int i = 0; array != null && i < array.length(); i++) {
                list.add(new PricingPhase(array.getJSONObject(i)));
            }
        }

        public List<PricingPhase> getPricingPhaseList() {
            return list;
        }
    }

    public static final class PricingPhase {
        private final String formattedPrice;
        /**
         * Only the price text and currency are read here, while Play Billing's PricingPhase also
         * has billing period, micros price and recurrence.
         */
        private final String priceCurrencyCode;

        PricingPhase(JSONObject json) {
            formattedPrice = json.optString("formattedPrice");
            priceCurrencyCode = json.optString("priceCurrencyCode");
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }
}
