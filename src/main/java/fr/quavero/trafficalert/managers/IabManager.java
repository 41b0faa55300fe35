/*
 * Keeps the billing state for the app. It tells the billing helper which SKUs exist, listens for
 * inventory and purchase results, and turns them into the public skusDetails and purchases lists
 * and the user's premium flag. Observers learn of changes through notifyChanged, which receives
 * the name of the field that changed. An inventory query starts each time the launch activity is
 * created, and the two billing listeners are removed when it is destroyed.
 */
package fr.quavero.trafficalert.managers;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.vending.billing.util.IabResult;
import com.google.android.vending.billing.util.Inventory;
import com.google.android.vending.billing.util.Purchase;
import com.google.android.vending.billing.util.SkuDetails;

import fr.quavero.api.app.QuaveroApplication;
import fr.quavero.api.object.ObservableObject;
import fr.quavero.api.utils.CollectionUtils;
import fr.quavero.trafficalert.Application;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class IabManager extends ObservableObject implements com.google.android.vending.billing.IabManager
        .InventoryListener, com.google.android.vending.billing.IabManager.PurchaseListener
{
    public static IabManager getInstance()
    {
        return IabManager_.getInstance_(Application.getInstance());
    }

    public static final String SKU_PREMIUM_MONTHLY = "premium_monthly_0";
    public static final String SKU_PREMIUM_YEARLY = "premium_yearly_0";

    /**
     * No one-time items are defined, and both subscription SKUs are also the premium ones, so a
     * purchase of either grants premium.
     */
    public static final ArrayList<String> ITEM_SKUS = new ArrayList<>();
    public static final ArrayList<String> SUBS_SKUS = CollectionUtils.newList(new String[]{SKU_PREMIUM_MONTHLY,
            SKU_PREMIUM_YEARLY});

    public static final ArrayList<String> PREMIUM_ITEM_SKUS = new ArrayList<>();
    public static final ArrayList<String> PREMIUM_SUBS_SKUS = CollectionUtils.newList(new String[]{SKU_PREMIUM_MONTHLY,
            SKU_PREMIUM_YEARLY});

    /**
     * Static fields initialise in declaration order, so ITEM_SKUS and SUBS_SKUS above must stay
     * declared before these merged lists. SKUS drives the inventory scan; PREMIUM_SKUS decides
     * which purchases set the premium flag.
     */
    public static final ArrayList<String> SKUS = CollectionUtils.newList(new List[]{ITEM_SKUS, SUBS_SKUS});
    public static final ArrayList<String> PREMIUM_SKUS = CollectionUtils.newList(new List[]{PREMIUM_ITEM_SKUS,
            PREMIUM_SUBS_SKUS});

    @App
    Application mApplication;
    @Bean
    com.google.android.vending.billing.IabManager mIabManager;
    @Bean
    UserManager mUserManager;

    /**
     * Replaced with new lists rather than cleared on each successful inventory result, so
     * observers should read the field again after a notification.
     */
    public ArrayList<SkuDetails> skusDetails = new ArrayList<>();
    public ArrayList<Purchase> purchases = new ArrayList<>();

    @AfterInject
    void afterInject()
    {
        // The SKUs and listeners are given to the billing helper before any query, so results of
        // the first update reach onInventoryFinished.
        mIabManager.setItemSkus(ITEM_SKUS);
        mIabManager.setSubsSkus(SUBS_SKUS);

        mIabManager.addInventoryListener(this);
        mIabManager.addPurchaseListener(this);

        mApplication.addListener(new QuaveroApplication.SimpleApplicationListener()
        {
            @Override
            public void onLaunchActivityDestroyed(Activity activity)
            {
                super.onLaunchActivityDestroyed(activity);
                // Only the billing listeners are removed here; this application listener stays
                // registered.
                mIabManager.removeInventoryListener(IabManager.this);
                mIabManager.removePurchaseListener(IabManager.this);
            }

            @Override
            public void onLaunchActivityCreated(Activity activity, Bundle savedInstanceState)
            {
                super.onLaunchActivityCreated(activity, savedInstanceState);
                // Each newly created launch activity triggers a fresh inventory query.
                update();
            }
        });
    }

    public void update()
    {
        mIabManager.queryInventory();
    }

    public void update(com.google.android.vending.billing.IabManager.InventoryListener inventoryListener)
    {
        // Sends the query result to the caller's listener.
        mIabManager.queryInventory(inventoryListener);
    }

    @Override
    public void onInventoryFinished(IabResult result, Inventory inventory)
    {
        // A failed result leaves skusDetails, purchases and the premium flag untouched.
        if (result.isSuccess())
        {
            skusDetails = new ArrayList<>();
            // SKUs without details in the inventory are skipped, so skusDetails can be shorter
            // than SKUS.
            for (String sku : SKUS)
            {
                SkuDetails skuDetails = inventory.getSkuDetails(sku);

                if (skuDetails != null)
                {
                    skusDetails.add(skuDetails);
                }
            }
            notifyChanged("skusDetails");

            purchases = new ArrayList<>();

            // Recomputed from scratch each time: premium ends false unless a purchased premium SKU
            // is found. Example: a purchased premium_yearly_0 sets it true; no purchase of either
            // SKU sets it false.
            boolean isPremium = false;

            for (String sku : SKUS)
            {
                Purchase purchase = inventory.getPurchase(sku);

                if (purchase != null)
                {
                    // 0 means purchased
                    if (purchase.getPurchaseState() == 0)
                    {
                        purchases.add(purchase);

                        if (PREMIUM_SKUS.contains(sku))
                        {
                            isPremium = true;
                        }
                    }
                }
            }

            // setPremium also updates messaging topics, notifies its own observers and saves.
            mUserManager.setPremium(isPremium);

            notifyChanged("purchases");
        }
    }

    public void purchase(SkuDetails skuDetails, com.google.android.vending.billing.IabManager.PurchaseListener
            purchaseListener)
    {
        mIabManager.purchase(skuDetails, purchaseListener);
    }

    @Override
    public void onPurchaseFinished(SkuDetails skuDetails, IabResult result, Purchase purchase)
    {
        // Unlike the inventory path, this only adds: a success appends the purchase and can set
        // premium, but never clears it.
        if (result.isSuccess())
        {
            purchases.add(purchase);

            if (PREMIUM_SKUS.contains(skuDetails.getSku()))
            {
                mUserManager.setPremium(true);
            }

            notifyChanged("purchases");
        }
    }
}
