/*
 * Wraps one purchase record from the store. The raw JSON text and its signature are kept as given,
 * and the JSON is parsed once in the constructor so every getter reads one field of that parsed
 * object. Getters use the opt methods, so a missing field yields an empty string, zero or false
 * instead of an error.
 */
package gg.ralvolin.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store describes it in JSON, with the store's signature of that JSON.
 */
public class Purchase {
    /**
     * Kept as received rather than rebuilt from mParsedJson, since the signature was made over
     * this text and a re-serialized object need not match it character for character.
     */
    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mParsedJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // Parsing here means malformed JSON fails construction with JSONException, so an existing
        // Purchase always holds a parsed object.
        mParsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getSku() {
        return mParsedJson.optString("productId");
    }

    public String getOrderId() {
        return mParsedJson.optString("orderId");
    }

    public String getPackageName() {
        return mParsedJson.optString("packageName");
    }

    public long getPurchaseTime() {
        return mParsedJson.optLong("purchaseTime");
    }

    public String getPurchaseToken() {
        return mParsedJson.optString("purchaseToken");
    }

    public String getDeveloperPayload() {
        return mParsedJson.optString("developerPayload");
    }

    public boolean isAutoRenewing() {
        return mParsedJson.optBoolean("autoRenewing");
    }

    public boolean isAcknowledged() {
        return mParsedJson.optBoolean("acknowledged");
    }

    public int getSubscriptionStatus() {
        return mParsedJson.optInt("subscriptionStatus");
    }

    public String getSubscriptionPeriod() {
        return mParsedJson.optString("subscriptionPeriod");
    }

    public long getExpiryTimeMillis() {
        return mParsedJson.optLong("expiryTimeMillis");
    }

    public long getSubscriptionPurchaseDateMillis() {
        return mParsedJson.optLong("subscriptionPurchaseDateMillis");
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + mOriginalJson;
    }
}
