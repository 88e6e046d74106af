/*
 * Stand-in for a piece of the Appstore Billing Compatibility library, which no registry serves:
 * only the members that com.amazon.device.iap.billingclient.a.b.i.c calls.
 */
package com.amazon.device.iap.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
