/*
 * Stand-in for the Appstore service that the billing client asks for sku details: a product
 * catalog that the host fills, and that can be made to fail.
 */
package com.amazon.device.iap.billingclient.a.b.i;

import com.amazon.device.iap.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Appstore {
    /** The most skus that one request may ask for. */
    public static final int MAX_SKUS = 100;
    /** The products on sale, by sku. */
    public static final Map<String, SkuDetails> CATALOG = new HashMap<>();
    /** While true, every request fails. */
    public static boolean failing;

    private Appstore() {
    }

    /**
     * Returns the details of the asked skus that the catalog holds, or null when the request
     * fails.
     */
    static List<SkuDetails> getSkuDetails(List<String> skus) {
        if (failing || skus.size() > MAX_SKUS) {
            return null;
        }
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : skus) {
            if (CATALOG.containsKey(sku)) {
                found.add(CATALOG.get(sku));
            }
        }
        return found;
    }
}
