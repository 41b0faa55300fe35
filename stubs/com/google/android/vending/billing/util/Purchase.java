// Stand-in for the Play in-app billing helper (billing service not served here): a purchase of a
// product; state 0 is purchased. The stand-in never makes one: only tests hand one in.
package com.google.android.vending.billing.util;

public class Purchase {
    private final String mSku;
    private final int mPurchaseState;

    public Purchase(String sku, int purchaseState) {
        mSku = sku;
        mPurchaseState = purchaseState;
    }

    public String getSku() {
        return mSku;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }
}
