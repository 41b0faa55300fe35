/*
 * Shows one subscription product as a list row and starts its purchase. afterViews inflates the
 * row layout into this view and hooks up the subscribe button. onBind fills the title, description
 * and price from the bound SkuDetails. It also scans the purchases held by the shared IabManager,
 * and when the product's SKU is already owned it hides the button and shows the subscribed label.
 * A click on the button opens the progress dialog, asks IabManager to buy the bound item, and
 * closes the dialog when the purchase callback returns.
 */
package fr.quavero.trafficalert.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.vending.billing.util.IabResult;
import com.google.android.vending.billing.util.Purchase;
import com.google.android.vending.billing.util.SkuDetails;

import fr.quavero.api.recycler.QuaveroRecyclerAdapter;
import fr.quavero.api.utils.CollectionUtils;
import fr.quavero.trafficalert.Application;
import fr.quavero.trafficalert.databinding.ViewItemSubscriptionBinding;
import fr.quavero.trafficalert.managers.IabManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup
class SubscriptionItemView extends QuaveroRecyclerAdapter.ItemView<SkuDetails> implements View.OnClickListener {

    @App
    Application mApplication;
    ViewItemSubscriptionBinding mBinding;
    @Bean
    IabManager mIabManager;

    // -- SubscriptionItemView

    public SubscriptionItemView(Context context) {
        super(context);
    }

    @AfterViews
    protected void afterViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated layout becomes this view's child. mBinding must be
        // set here before any onBind call, or the setText calls below would hit a null binding.
        ViewItemSubscriptionBinding binding = ViewItemSubscriptionBinding.inflate(inflater, this, true);
        mBinding = binding;
        mBinding.subscribeButton.setOnClickListener(this);
    }

    @Override
    public void onBind(SkuDetails skuDetails) {
        super.onBind(skuDetails);
        mBinding.titleLabel.setText(skuDetails.getTitle());
        mBinding.descriptionLabel.setText(skuDetails.getDescription());
        mBinding.subscribeButton.setText(skuDetails.getPrice());

        // Counts the purchases whose SKU matches the bound item, and TextUtils.equals treats two
        // nulls as equal. For example, with purchases for SKUs a and b and a bound item b, the
        // count is 1 and isSubscribed is true.
        boolean isSubscribed = CollectionUtils.countOf(mIabManager.purchases, new CollectionUtils.Predicator<Purchase>() {
            @Override
            public boolean evaluate(Purchase object) {
                return TextUtils.equals(object.getSku(), skuDetails.getSku());
            }
        }) > 0;
        // The button and the label are always opposite. An owned product shows only the label, and
        // an unowned one shows only the price button.
        mBinding.subscribeButton.setVisibility(isSubscribed ? View.GONE : View.VISIBLE);
        mBinding.subscribedLabel.setVisibility(isSubscribed ? View.VISIBLE : View.GONE);
    }

    // -- OnClickListener

    @Override
    public void onClick(View view) {
        // Only the subscribe button is listened to, but the check keeps other views that might
        // share this listener from starting a purchase.
        if (view == mBinding.subscribeButton) {
            mApplication.showProgressDialog();
            mIabManager.purchase(getItem(), new com.google.android.vending.billing.IabManager.PurchaseListener() {
                @Override
                public void onPurchaseFinished(SkuDetails storeProduct, IabResult result, Purchase purchase) {
                    // Runs for success and failure alike, so the dialog always closes. The row
                    // itself is not re-bound here.
                    mApplication.hideProgressDialog();
                }
            });
        }
    }
}
