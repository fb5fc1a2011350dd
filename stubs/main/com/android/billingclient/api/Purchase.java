package com.android.billingclient.api;

/** Stand-in for the billing library's Purchase: its SKU, read under the name e() that the code uses. */
public class Purchase {
    /**
     * No token or state.
     */
    public final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String e() {
        return sku;
    }
}
