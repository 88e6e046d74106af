/*
 * A plain holder for one purchase in the form the game gets as JSON, written only through setters.
 * Unlike the store-side Purchase, it keeps the signature as a field beside the original JSON, so
 * the game receives both in one object.
 */
package gg.ralvolin.sdk.payment.models;

/**
 * A purchase as the game receives it in JSON.
 */
public class Purchase {
    /**
     * Field names are the JSON keys the game reads: the payment tests look up productId,
     * purchaseToken, developerPayload and signature by these names, so renaming a field changes
     * what the game gets.
     */
    private String productId;
    private String orderId;
    private String packageName;
    /**
     * Primitive fields stay 0 or false when their setter is never called, so a missing value can't
     * be told from a real 0.
     */
    private long purchaseTime;
    private String purchaseToken;
    private String developerPayload;
    private String signature;
    private String originalJson;
    private boolean autoRenewing;
    private boolean acknowledged;
    private int subscriptionStatus;
    private String subscriptionPeriod;
    private long expiryTimeMillis;
    private long subscriptionPurchaseDateMillis;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public void setSubscriptionStatus(int subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public void setSubscriptionPeriod(String subscriptionPeriod) {
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public void setExpiryTimeMillis(long expiryTimeMillis) {
        this.expiryTimeMillis = expiryTimeMillis;
    }

    public void setSubscriptionPurchaseDateMillis(long subscriptionPurchaseDateMillis) {
        this.subscriptionPurchaseDateMillis = subscriptionPurchaseDateMillis;
    }
}
