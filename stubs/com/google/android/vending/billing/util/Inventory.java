// Stand-in for the Play in-app billing helper (billing service not served here): the products'
// details and the user's purchases, by product id.
package com.google.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> mSkuDetails = new HashMap<>();
    private final Map<String, Purchase> mPurchases = new HashMap<>();

    /** Null for an unknown product. */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuDetails.get(sku);
    }

    /** Null when the product was not bought. */
    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    public void addSkuDetails(SkuDetails details) {
        mSkuDetails.put(details.getSku(), details);
    }

    public void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }
}
