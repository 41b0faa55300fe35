// Stand-in for the Play in-app billing helper (billing service not served here): a product's
// store details.
package com.google.android.vending.billing.util;

public class SkuDetails {
    private final String mSku, mTitle, mDescription, mPrice;

    public SkuDetails(String sku, String title, String description, String price) {
        mSku = sku;
        mTitle = title;
        mDescription = description;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPrice() {
        return mPrice;
    }
}
