/*
 * Stand-in for a piece of the Appstore Billing Compatibility library, which no registry serves:
 * only the members that com.amazon.device.iap.billingclient.a.b.i.c calls.
 */
package com.amazon.device.iap.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    private final List<String> skusList;
    private final String skuType;

    public SkuDetailsParams(List<String> skusList, String skuType) {
        this.skusList = skusList;
        this.skuType = skuType;
    }

    public List<String> getSkusList() {
        return skusList;
    }

    public String getSkuType() {
        return skuType;
    }
}
