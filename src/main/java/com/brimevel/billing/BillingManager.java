/*
 * Wraps one billing client behind a process-wide instance. Calls made before the connection is up
 * are queued and run once setup answers, either against the store or through each method's
 * no-store branch. Connection results and purchase updates are posted to the main thread before
 * they change the flags, the queue or the purchase cache. Product details are cached by SKU so
 * purchase can start a flow, and getSubscription reads the merged purchase list.
 */
package com.brimevel.billing;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's access to the store (Google Play Billing): connection, the purchases the store knows,
 * product details and the purchase flow. One per process; the last caller's activity and listener
 * are used.
 *
 * Without a store on the device (no Play Store package, or the store refuses the connection)
 * nothing is bought: product details come back as an empty list, queryPurchases finds no purchase
 * and purchase() does nothing.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";
    private static final String STORE_PACKAGE = "com.android.vending";

    /**
     * It is static and never reset, so the client and its caches outlive each activity that asked
     * for it.
     */
    private static BillingManager billingManager;

    /**
     * Replaced on every getBillingManager call, so purchase launches the flow on whichever
     * activity was given last.
     */
    private Activity activity;
    private BillingUpdateListener listener;
    private BillingClient billingClient;
    private boolean connected;
    /**
     * It is only ever set to true, so once the store is judged missing, every later request takes
     * its no-store branch at once.
     */
    private boolean storeUnavailable;
    private final List<Runnable> pendingRequests = new ArrayList<>();
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    private final List<Purchase> purchases = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingManager(Activity activity, BillingUpdateListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Without the store package no client is built and billingClient stays null. The methods
        // check storeUnavailable before they touch it.
        if (!isStoreInstalled(activity)) {
            Log.i(TAG, "no store on this device");
            storeUnavailable = true;
            return;
        }
        billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        startConnection();
    }

    public static BillingManager getBillingManager(Activity activity, BillingUpdateListener listener) {
        if (billingManager == null) {
            billingManager = new BillingManager(activity, listener);
        } else {
            billingManager.activity = activity;
            billingManager.listener = listener;
            // The setup callback fires once per connection, so a listener arriving after it would
            // never hear of it. It is told here at once instead.
            if (billingManager.connected && listener != null) {
                listener.onBillingClientSetupFinished();
            }
        }
        return billingManager;
    }

    public void setBillingManagerListener(BillingUpdateListener listener) {
        this.listener = listener;
    }

    private static boolean isStoreInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // The result is posted to the main thread, so the flags and the queue change there
                // and the listener callbacks run there.
                mainHandler.post(() -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        connected = true;
                        // The list is copied and cleared before any request runs, so it is already
                        // empty if a request queues anything and is never changed while being
                        // iterated.
                        List<Runnable> requests = new ArrayList<>(pendingRequests);
                        pendingRequests.clear();
                        for (Runnable request : requests) {
                            request.run();
                        }
                        if (listener != null) {
                            listener.onBillingClientSetupFinished();
                        }
                    } else {
                        Log.i(TAG, "store unavailable : " + billingResult.getDebugMessage());
                        // The listener is not told in this case. The queued requests still run,
                        // and each one now sees storeUnavailable and returns its no-store answer.
                        storeUnavailable = true;
                        List<Runnable> requests = new ArrayList<>(pendingRequests);
                        pendingRequests.clear();
                        for (Runnable request : requests) {
                            request.run();
                        }
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                // This only marks the client as down. The next request queues itself, and
                // whenReady starts a new connection.
                mainHandler.post(() -> connected = false);
            }
        });
    }

    /** Runs the request once the store is connected (at once when it is, or when there is none). */
    private void whenReady(Runnable request) {
        if (connected || storeUnavailable) {
            request.run();
        } else {
            pendingRequests.add(request);
            // A client that is not ready, for instance after a disconnect, gets a new connection
            // attempt, and the request runs when that attempt answers.
            if (billingClient != null && !billingClient.isReady()) {
                startConnection();
            }
        }
    }

    /**
     * Asks the store for the purchases of this account (subscriptions, then in-app products).
     * The listener gets onPurchasesUpdated with them, then onQueryPurchasesSuccess.
     */
    public void queryPurchases() {
        whenReady(() -> {
            // Without a store the listener gets neither onPurchasesUpdated nor
            // onQueryPurchasesSuccess.
            if (storeUnavailable) {
                Log.i(TAG, "queryPurchases : no store, no purchase");
                return;
            }
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (subsResult, subsList) -> {
                List<Purchase> found = new ArrayList<>(subsList);
                // The in-app query starts only inside the subscription callback, so found lists
                // the subscriptions first. One subscription and two products give a list of three.
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (inAppResult, inAppList) -> {
                    found.addAll(inAppList);
                    mainHandler.post(() -> {
                        // The cache is replaced, not merged, and the listener gets a copy of it.
                        purchases.clear();
                        purchases.addAll(found);
                        if (listener != null) {
                            listener.onPurchasesUpdated(new ArrayList<>(found));
                            listener.onQueryPurchasesSuccess();
                        }
                    });
                });
            });
        });
    }

    /** Product details of the SKUs; the listener always gets a list (empty without a store). */
    public void querySkuDetailsAsync(String skuType, List<String> skus, SkuDetailsResponseListener responseListener) {
        whenReady(() -> {
            if (storeUnavailable) {
                // Answers synchronously with BILLING_UNAVAILABLE and an empty list, so callers
                // need no null check.
                responseListener.onSkuDetailsResponse(BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
                        .setDebugMessage("no store").build(), Collections.emptyList());
                return;
            }
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build();
            billingClient.querySkuDetailsAsync(params, (billingResult, list) -> {
                // A null list becomes empty. Each detail is stored under its SKU, replacing an
                // earlier one, so purchase can find it later. This callback is not posted to the
                // main handler.
                List<SkuDetails> details = list != null ? list : Collections.emptyList();
                for (SkuDetails skuDetails : details) {
                    skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                }
                responseListener.onSkuDetailsResponse(billingResult, details);
            });
        });
    }

    /** Starts the store's purchase flow for a SKU whose details were queried before. */
    public void purchase(String sku) {
        whenReady(() -> {
            SkuDetails skuDetails = skuDetailsMap.get(sku);
            // Needs details cached by querySkuDetailsAsync for this exact SKU; for an unknown SKU
            // it only logs.
            if (storeUnavailable || skuDetails == null) {
                Log.i(TAG, "purchase " + sku + " : not available");
                return;
            }
            BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            billingClient.launchBillingFlow(activity, params);
        });
    }

    /** The purchase the store reported with this token (queryPurchases or a new purchase); null if none. */
    public Purchase getSubscription(String purchaseToken) {
        // A linear search over the cached purchases. A token not reported in this process, or a
        // null token, returns null.
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> list) {
        // A cancelled or failed flow, or a null list, stops here: nothing is acknowledged and the
        // listener is not called.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
            Log.i(TAG, "purchase not done : " + billingResult.getResponseCode());
            return;
        }
        for (Purchase purchase : list) {
            // Only completed purchases that are not yet acknowledged get acknowledged; pending
            // ones are skipped.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(params, result -> Log.d(TAG, "acknowledged : " + result.getResponseCode()));
            }
        }
        // Runs on the main thread like the query results. Entries equal to the new ones are
        // removed first, so a purchase reported again is held once. The listener gets only this
        // update's purchases, not the whole cache.
        mainHandler.post(() -> {
            purchases.removeAll(list);
            purchases.addAll(list);
            if (listener != null) {
                listener.onPurchasesUpdated(new ArrayList<>(list));
            }
        });
    }
}
