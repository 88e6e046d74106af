/*
 * Wraps one product record from the store, keeping the raw JSON for toString and parsing it once
 * so each getter reads one field. Missing fields come back as the opt defaults: empty string, 0 or
 * false.
 */
package gg.ralvolin.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store describes them in JSON.
 */
public class SkuDetails {
    private final String mOriginalJson;
    private final JSONObject mParsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mOriginalJson = jsonSkuDetails;
        // Malformed JSON throws JSONException from here, before any getter can run.
        mParsedJson = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return mParsedJson.optString("productId");
    }

    public String getType() {
        return mParsedJson.optString("type");
    }

    public String getTitle() {
        return mParsedJson.optString("title");
    }

    public String getDescription() {
        return mParsedJson.optString("description");
    }

    public String getPrice() {
        return mParsedJson.optString("price");
    }

    /**
     * The price in millionths as a whole number, e.g. 1.99 is 1990000; a missing field reads 0.
     */
    public long getPriceAmountMicros() {
        return mParsedJson.optLong("priceAmountMicros");
    }

    public String getPriceCurrencyCode() {
        return mParsedJson.optString("priceCurrencyCode");
    }

    public String getIntroductoryPrice() {
        return mParsedJson.optString("introductoryPrice");
    }

    public long getIntroductoryPriceAmountMicros() {
        return mParsedJson.optLong("introductoryPriceAmountMicros");
    }

    /**
     * optInt gives 0 when the field is absent, which can't be told apart from a stored 0.
     */
    public int getIntroductoryPriceCycles() {
        return mParsedJson.optInt("introductoryPriceCycles");
    }

    public String getIntroductoryPricePeriod() {
        return mParsedJson.optString("introductoryPricePeriod");
    }

    public String getSubscriptionPeriod() {
        return mParsedJson.optString("subscriptionPeriod");
    }

    public boolean isRewarded() {
        return mParsedJson.optBoolean("rewarded");
    }

    public String getBenefits() {
        return mParsedJson.optString("benefits");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + mOriginalJson;
    }
}
