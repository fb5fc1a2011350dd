package com.android.billingclient.api;

/** Stand-in for the billing library's SkuDetails: the product that a purchase is launched for. */
public class SkuDetails {
    /**
     * No price or title.
     */
    public final String sku;

    public SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
