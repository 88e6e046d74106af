/*
 * Called on the main looper by BillingManager with the store's code and the parsed details.
 */
package gg.ralvolin.billingclient.api;

import java.util.List;

/**
 * Receives the store's answer to a sku details query.
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
