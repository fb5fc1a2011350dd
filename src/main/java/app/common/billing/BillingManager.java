/*
 * Starts the billing connection as soon as it is built; only when setup reports OK does it load
 * the premium product's details and then the purchases, so both cached lists stay empty after a
 * failed setup. queryPurchases is the one place the purchase list is replaced and the listener is
 * told, first with the purchases and then with each purchase's e() value. A successful purchase
 * update reruns it. isPurchased and findSkuDetails only scan those caches, and launchPurchase
 * takes the details that findSkuDetails returns.
 */
package app.common.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Connects to billing, loads the premium product and the purchases, and tells the listener which
 * SKUs are owned after each query.
 */
public class BillingManager implements BillingClient.PurchasesUpdatedListener {

    public interface Listener {
        void onPurchasesLoaded(List<Purchase> purchases);

        void onOwnedSkusLoaded(List<String> skus);
    }

    public Activity activity;
    public Listener listener;
    public BillingClient billingClient;
    public boolean ready;
    /**
     * Both lists start empty, so lookups made before setup finishes give false or null rather than
     * failing.
     */
    public List<Purchase> purchases = new ArrayList<>();
    public List<SkuDetails> skuDetails = new ArrayList<>();

    public BillingManager(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
        billingClient = new BillingClient(this);
        billingClient.startConnection(new BillingClient.StateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                ready = responseCode == BillingClient.OK;
                if (!ready) return;
                skuDetails = billingClient.querySkuDetails(Collections.singletonList(Skus.premium()));
                queryPurchases();
            }
        });
    }

    public void queryPurchases() {
        purchases = billingClient.queryPurchases();
        List<String> owned = new ArrayList<>();
        // Duplicates are kept, one entry per purchase in query order.
        for (Purchase p : purchases) owned.add(p.e());
        listener.onPurchasesLoaded(purchases);
        listener.onOwnedSkusLoaded(owned);
    }

    public boolean isPurchased(String sku) {
        for (Purchase p : purchases) {
            if (p.e().equals(sku)) return true;
        }
        return false;
    }

    public SkuDetails findSkuDetails(String sku) {
        for (SkuDetails d : skuDetails) {
            if (d.getSku().equals(sku)) return d;
        }
        return null;
    }

    public void launchPurchase(SkuDetails details) {
        // findSkuDetails gives null for an id that was not loaded, as after a failed setup, and
        // then no flow starts.
        if (details == null) return;
        billingClient.launchBillingFlow(activity, details);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> updated) {
        // A bought product shows up in the next query; a cancelled one changes nothing.
        if (responseCode == BillingClient.OK) queryPurchases();
    }
}
