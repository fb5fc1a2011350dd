package com.android.billingclient.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Play billing client, which needs the store: it connects at once and answers
 * unpaid. A launched purchase comes back USER_CANCELED, and no SKU is owned unless a test's own
 * call puts it in OWNED_SKUS.
 */
public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final Set<String> OWNED_SKUS = new HashSet<>();

    public interface StateListener {
        void onBillingSetupFinished(int responseCode);
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    public final PurchasesUpdatedListener listener;

    public BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public void startConnection(StateListener stateListener) {
        stateListener.onBillingSetupFinished(OK);
    }

    public List<SkuDetails> querySkuDetails(List<String> skus) {
        // Synchronous, and gives details for every SKU asked, where the real query answers a
        // listener with the store's products only.
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : skus) details.add(new SkuDetails(sku));
        return details;
    }

    public List<Purchase> queryPurchases() {
        List<Purchase> purchases = new ArrayList<>();
        for (String sku : OWNED_SKUS) purchases.add(new Purchase(sku));
        return purchases;
    }

    public int launchBillingFlow(Activity activity, SkuDetails details) {
        // Called synchronously, before the return.
        listener.onPurchasesUpdated(USER_CANCELED, null);
        return USER_CANCELED;
    }
}
