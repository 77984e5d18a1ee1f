package com.brimevel.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/** Listener of the BillingManager (store connection, purchases). */
public interface BillingUpdateListener {

    /** The store is connected: purchases and product details can be asked for. */
    void onBillingClientSetupFinished();

    void onConsumeFinished(String token, int result);

    /** The purchases the store knows (after queryPurchases or a new purchase). */
    void onPurchasesUpdated(List<Purchase> purchases);

    /** queryPurchases has answered (after onPurchasesUpdated). */
    void onQueryPurchasesSuccess();
}
