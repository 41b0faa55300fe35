// Stand-in for the Play in-app billing helper (billing service not served here): the store's
// product details that the stand-in IabHelper answers with. Prices are placeholders.
package com.google.android.vending.billing.util;

final class Catalogue {
    private Catalogue() {
    }

    static final SkuDetails[] PRODUCTS = {
            new SkuDetails("premium_monthly_0", "Premium (monthly)",
                    "No limit on traffic requests, renewed every month", "1,99 €"),
            new SkuDetails("premium_yearly_0", "Premium (yearly)",
                    "No limit on traffic requests, renewed every year", "14,99 €"),
    };
}
