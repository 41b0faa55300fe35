// Stand-in for the Play in-app billing helper (no billing service here): it answers unpaid. Product
// details come from the Catalogue, there are no purchases, and a purchase flow ends as cancelled.
// Listeners are called on the main thread, after the call that started them has returned.
// Tests may subclass it (queryInventory, launchPurchaseFlow) and hand it in; main code never does.
package com.google.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebug;
    private boolean mSetupDone;
    private boolean mDisposed;
    private int mPurchaseRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        mDebug = enable;
    }

    public boolean isSetupDone() {
        return mSetupDone;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                mSetupDone = true;
                log("setup done");
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /** Queries on a worker thread, which it returns; the listener is called on the main thread. */
    public Thread queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                      final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = queryInventory(querySkuDetails, moreItemSkus, moreSubsSkus);
                if (!Thread.currentThread().isInterrupted()) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
                        }
                    });
                }
            }
        }, "IabHelper.queryInventory");
        thread.start();
        return thread;
    }

    /** The details of the requested products found in the Catalogue; no purchases. */
    protected Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) {
        Inventory inventory = new Inventory();
        if (querySkuDetails) {
            for (SkuDetails details : Catalogue.PRODUCTS) {
                if ((moreItemSkus != null && moreItemSkus.contains(details.getSku()))
                        || (moreSubsSkus != null && moreSubsSkus.contains(details.getSku()))) {
                    inventory.addSkuDetails(details);
                }
            }
        }
        log("inventory queried, no purchase");
        return inventory;
    }

    /** No store to pay in: the flow ends as if the user cancelled it. */
    public void launchPurchaseFlow(Activity activity, String sku, final int requestCode, OnIabPurchaseFinishedListener listener) {
        mPurchaseRequestCode = requestCode;
        mPurchaseListener = listener;
        log("purchase of " + sku + ": no store, cancelled");
        post(new Runnable() {
            @Override
            public void run() {
                handleActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            }
        });
    }

    /** Ends the pending purchase flow of that request code (unpaid); false when there is none. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mPurchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        return true;
    }

    /** Nothing is ever owned here, so there is nothing to consume. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned."));
            }
        });
    }

    public void disposeWhenFinished() {
        mDisposed = true;
        mPurchaseListener = null;
    }

    /** Runs on the main thread later, unless the helper has been disposed by then. */
    protected void post(final Runnable runnable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDisposed) runnable.run();
            }
        });
    }

    private void log(String message) {
        if (mDebug) Log.d("IabHelper", message);
    }
}
