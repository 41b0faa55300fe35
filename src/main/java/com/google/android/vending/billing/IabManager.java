/*
 * Wraps an in-app billing helper as one app-wide instance that holds inventory queries, purchases
 * and consumptions until billing setup has finished, then passes each result to registered
 * listeners plus an optional per-call listener. getIabHelper builds the helper lazily from the
 * public key resource and registers a receiver for purchase-update broadcasts, which re-runs the
 * inventory query. Every operation goes through afterStartup, so none runs until setup reports
 * success. onDestroy, triggered when the launch activity is destroyed, interrupts running queries,
 * unregisters the receiver and drops the helper, after which the next call builds a fresh one.
 */
package com.google.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.google.android.vending.billing.util.IabBroadcastReceiver;
import com.google.android.vending.billing.util.IabHelper;
import com.google.android.vending.billing.util.IabResult;
import com.google.android.vending.billing.util.Inventory;
import com.google.android.vending.billing.util.Purchase;
import com.google.android.vending.billing.util.SkuDetails;
import com.google.android.vending.licensing.R;

import fr.quavero.api.activities.QuaveroActivity;
import fr.quavero.api.app.QuaveroApplication;
import fr.quavero.api.app.QuaveroApplication_;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class IabManager {

    /**
     * Passed to launchPurchaseFlow and checked in onActivityResult, so the listener registered in
     * purchase can tell the purchase flow's result from other activity results.
     */
    static final int REQUEST_CODE = 4897;
    @App
    QuaveroApplication mQuaveroApplication;

    /**
     * Default SKU lists used by the shorter queryInventory overloads and by the broadcast
     * receiver; both read the fields at call time, so a setter affects the next query, not one
     * already started.
     */
    List<String> mItemSkus = new ArrayList<>();
    List<String> mSubsSkus = new ArrayList<>();
    IabHelper mIabHelper;
    Set<InventoryListener> mInventoryListeners = new HashSet<>();
    Set<PurchaseListener> mPurchaseListeners = new HashSet<>();
    Set<ConsumeListener> mConsumeListeners = new HashSet<>();

    /**
     * Threads returned by queryInventoryAsync. Slots are set to null instead of removed, so the
     * list only grows and each request's index stays valid for its own callback and for
     * cancelInventoryRequests.
     */
    List<Thread> mInventoryRequests = new ArrayList<>();
    /**
     * Re-queries inventory with the current default SKU lists whenever a purchase-update broadcast
     * arrives; registered in getIabHelper and unregistered in onDestroy.
     */
    IabBroadcastReceiver mIabBroadcastReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.IabBroadcastListener() {
        @Override
        public void receivedBroadcast() {
            queryInventory(mItemSkus, mSubsSkus);
        }
    });

    public static IabManager getInstance() {
        return IabManager_.getInstance_(QuaveroApplication_.getInstance());
    }

    /**
     * Tying onDestroy to destruction of the launch activity releases the helper and the receiver
     * when that activity goes away.
     */
    @AfterInject
    void afterInject() {
        mQuaveroApplication.addListener(new QuaveroApplication.SimpleApplicationListener() {
            @Override
            public void onLaunchActivityDestroyed(Activity activity) {
                super.onLaunchActivityDestroyed(activity);
                onDestroy();
            }
        });
    }

    public void onDestroy() {
        cancelInventoryRequests();

        if (mIabHelper != null) {
            // the receiver is only registered while a helper exists
            mQuaveroApplication.unregisterReceiver(mIabBroadcastReceiver);
            mIabHelper.disposeWhenFinished();
            mIabHelper = null;
        }
    }

    /**
     * When the key string is empty no helper is made and null is returned, so every operation
     * routed through afterStartup does nothing. The receiver is registered in the same step as
     * helper creation, which is why onDestroy's unregister can rely on the same null check.
     */
    public IabHelper getIabHelper() {
        // if null create
        if (mIabHelper == null) {
            // get the key
            String base64PublicKey = mQuaveroApplication.getString(R.string.gp_publicKey);
            if (!TextUtils.isEmpty(base64PublicKey)) {
                // create helper
                mIabHelper = new IabHelper(mQuaveroApplication, base64PublicKey);
                mIabHelper.enableDebugLogging(mQuaveroApplication.isDebugBuild());
                mQuaveroApplication.registerReceiver(mIabBroadcastReceiver, new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED"));
            }
        }
        return mIabHelper;
    }

    public List<String> getItemSkus() {
        return mItemSkus;
    }

    public void setItemSkus(List<String> itemSkus) {
        mItemSkus = itemSkus;
    }

    public List<String> getSubsSkus() {
        return mSubsSkus;
    }

    public void setSubsSkus(List<String> skus) {
        mSubsSkus = skus;
    }

    public void addInventoryListener(InventoryListener inventoryListener) {
        mInventoryListeners.add(inventoryListener);
    }

    public void removeInventoryListener(InventoryListener inventoryListener) {
        mInventoryListeners.remove(inventoryListener);
    }

    public void addPurchaseListener(PurchaseListener purchaseListener) {
        mPurchaseListeners.add(purchaseListener);
    }

    public void removePurchaseListener(PurchaseListener purchaseListener) {
        mPurchaseListeners.remove(purchaseListener);
    }

    public void addConsumeListener(ConsumeListener consumeListener) {
        mConsumeListeners.add(consumeListener);
    }

    public void removeConsumeListener(ConsumeListener consumeListener) {
        mConsumeListeners.remove(consumeListener);
    }

    /**
     * The list keeps its size, so indices captured by pending query callbacks still point at their
     * own slots.
     */
    public void cancelInventoryRequests() {
        for (int i = 0; i < mInventoryRequests.size(); i++) {
            if (mInventoryRequests.get(i) != null) {
                mInventoryRequests.get(i).interrupt();
                mInventoryRequests.set(i, null);
            }
        }
    }

    public void queryInventory() {
        queryInventory(mItemSkus, mSubsSkus);
    }

    public void queryInventory(final InventoryListener listener) {
        queryInventory(mItemSkus, mSubsSkus, listener);
    }

    public void queryInventory(final List<String> itemSkus, final List<String> subsSkus) {
        queryInventory(itemSkus, subsSkus, null);
    }

    public void queryInventory(final List<String> itemSkus, final List<String> subsSkus, final InventoryListener listener) {

        afterStartup(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mIabHelper != null) {
                        // The index equals the list size before the add below, so it names the
                        // slot this query's thread will occupy; the callback clears that slot when
                        // the query finishes.
                        final int index = mInventoryRequests.size();
                        Thread t = getIabHelper().queryInventoryAsync(true, itemSkus, subsSkus, new IabHelper.QueryInventoryFinishedListener() {
                            @Override
                            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                // If onDestroy ran while the query was in flight, listeners are
                                // not told, but the slot is still cleared below.
                                if (mIabHelper != null) {
                                    // Copying into a new list lets a listener remove itself during
                                    // the callback without a ConcurrentModificationException on
                                    // the set; the per-call listener goes last, so it is notified
                                    // after the registered ones.
                                    List<InventoryListener> allListeners = new ArrayList<InventoryListener>(mInventoryListeners);
                                    if (listener != null) {
                                        allListeners.add(listener);
                                    }
                                    for (InventoryListener listener : allListeners) {
                                        if (listener != null) {
                                            listener.onInventoryFinished(result, inv);
                                        }
                                    }
                                }
                                mInventoryRequests.set(index, null);
                            }
                        });
                        mInventoryRequests.add(t);
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    public void purchase(final SkuDetails storeProduct) {
        purchase(storeProduct, null);
    }

    /**
     * An activity-result listener is attached to the current activity before the flow starts,
     * because the helper only learns the purchase outcome when handleActivityResult is fed the
     * result. That listener ignores other request codes and removes itself after the first
     * matching result. The current activity must be a QuaveroActivity or the cast throws.
     */
    public void purchase(final SkuDetails storeProduct, final PurchaseListener listener) {

        afterStartup(new Runnable() {
            @Override
            public void run() {
                ((QuaveroActivity) mQuaveroApplication.getCurrentActivity()).addOnActivityResultListener(new QuaveroActivity.OnActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (requestCode == REQUEST_CODE) {
                            if (mIabHelper != null) {
                                mIabHelper.handleActivityResult(requestCode, resultCode, data);
                            }
                            ((QuaveroActivity) mQuaveroApplication.getCurrentActivity()).removeOnActivityResultListener(this);
                        }
                    }
                });
                try {
                    if (mIabHelper != null) {
                        // Registered purchase listeners are notified first and the per-call
                        // listener last, each receiving the product passed to purchase.
                        mIabHelper.launchPurchaseFlow(mQuaveroApplication.getCurrentActivity(), storeProduct.getSku(), REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
                            @Override
                            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                // notify listeners of the result
                                List<PurchaseListener> allListeners = new ArrayList<PurchaseListener>(mPurchaseListeners);
                                if (listener != null) {
                                    allListeners.add(listener);
                                }
                                for (PurchaseListener listener : allListeners) {
                                    if (listener != null) {
                                        listener.onPurchaseFinished(storeProduct, result, info);
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    public void consume(final Purchase purchase) {
        consume(purchase, null);
    }

    /**
     * Uses the same snapshot pattern as queryInventory: registered consume listeners first, then
     * the per-call listener.
     */
    public void consume(final Purchase purchase, final ConsumeListener listener) {

        afterStartup(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mIabHelper != null) {
                        mIabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                            @Override
                            public void onConsumeFinished(Purchase purchase, IabResult result) {
                                // notify listeners
                                List<ConsumeListener> allListeners = new ArrayList<ConsumeListener>(mConsumeListeners);
                                if (listener != null) {
                                    allListeners.add(listener);
                                }
                                for (ConsumeListener listener : allListeners) {
                                    if (listener != null) {
                                        listener.onConsumeFinished(purchase, result);
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    // -- helpers

    public void afterStartup(final Runnable runnable) {
        // Runs the task at once when setup is already done; otherwise starts setup and runs it
        // only if setup succeeds and the helper was not released meanwhile. With no helper, or on
        // failed setup, the task is dropped without notice.
        if (getIabHelper() != null) {
            // not started up
            if (!getIabHelper().isSetupDone()) {
                getIabHelper().startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        if (result.isSuccess() && mIabHelper != null) {
                            runnable.run();
                        }
                    }
                });
            } else {
                runnable.run();
            }
        }
    }

    // -- objects and interfaces

    public interface InventoryListener {

        void onInventoryFinished(IabResult result, Inventory inv);

    }

    public interface PurchaseListener {

        /**
         * Receives the product passed to purchase, so one shared listener can tell which purchase
         * finished.
         */
        void onPurchaseFinished(SkuDetails storeProduct, IabResult result, Purchase info);

    }

    public interface ConsumeListener {

        void onConsumeFinished(Purchase purchase, IabResult result);

    }

}
