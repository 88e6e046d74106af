/*
 * Stand-in for a piece of the Appstore Billing Compatibility library, which no registry serves:
 * only the members that com.amazon.device.iap.billingclient.a.b.i.c calls.
 */
package com.amazon.device.iap.billingclient.a.b.i;

import com.amazon.device.iap.billingclient.api.SkuDetails;
import com.amazon.device.iap.model.RequestId;

import java.util.List;

/**
 * One batch of a sku details query: asks the Appstore and answers the query it belongs to.
 */
public class b {
    private final RequestId requestId;
    private final List<String> skus;
    private final c query;

    public b(RequestId requestId, List<String> skus, c query) {
        this.requestId = requestId;
        this.skus = skus;
        this.query = query;
    }

    public void e() {
        List<SkuDetails> skuDetails = Appstore.getSkuDetails(skus);
        if (skuDetails == null) {
            com.amazon.device.iap.internal.util.b.a("b", "Request " + requestId + " failed");
            query.b();
        } else {
            query.a(skuDetails);
        }
    }
}
