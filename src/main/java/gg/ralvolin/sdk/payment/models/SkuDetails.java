/*
 * A plain holder for one product's details in the form the game gets as JSON, filled through
 * setters and offering no getters.
 */
package gg.ralvolin.sdk.payment.models;

/**
 * A product's details as the game receives them in JSON.
 */
public class SkuDetails {
    /**
     * Named sku, not productId as in the store's JSON; the payment tests read the game's details
     * under sku, so this field name sets the key the game sees.
     */
    private String sku;
    private String type;
    private String title;
    private String description;
    /**
     * Read back by the payment tests as the store's formatted price text, next to the numeric
     * amount in priceAmountMicros.
     */
    private String price;
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String introductoryPrice;
    private long introductoryPriceAmountMicros;
    /**
     * 0 both when the setter is never called and when the store reports no cycles.
     */
    private int introductoryPriceCycles;
    private String introductoryPricePeriod;
    private String subscriptionPeriod;
    /**
     * Primitive fields start as false or 0 and stay that way when their setter is not called.
     */
    private boolean rewarded;
    private String benefits;

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public void setIntroductoryPrice(String introductoryPrice) {
        this.introductoryPrice = introductoryPrice;
    }

    public void setIntroductoryPriceAmountMicros(long introductoryPriceAmountMicros) {
        this.introductoryPriceAmountMicros = introductoryPriceAmountMicros;
    }

    public void setIntroductoryPriceCycles(int introductoryPriceCycles) {
        this.introductoryPriceCycles = introductoryPriceCycles;
    }

    public void setIntroductoryPricePeriod(String introductoryPricePeriod) {
        this.introductoryPricePeriod = introductoryPricePeriod;
    }

    public void setSubscriptionPeriod(String subscriptionPeriod) {
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public void setBenefits(String benefits) {
        this.benefits = benefits;
    }
}
