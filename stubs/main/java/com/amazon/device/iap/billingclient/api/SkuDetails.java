/*
 * Stand-in for a piece of the Appstore Billing Compatibility library, which no registry serves:
 * only the members that com.amazon.device.iap.billingclient.a.b.i.c calls.
 */
package com.amazon.device.iap.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;

    public SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return sku + " (" + type + ")";
    }
}
