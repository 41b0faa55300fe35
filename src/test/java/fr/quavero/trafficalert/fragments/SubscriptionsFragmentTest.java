package fr.quavero.trafficalert.fragments;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.NavigationView;
import android.view.View;

import com.google.android.vending.billing.util.IabHelper;

import fr.quavero.trafficalert.Application;
import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.activities.MainActivity_;
import fr.quavero.trafficalert.managers.IabManager_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** A6: the subscriptions screen lists the store's products, unpaid, each with its price button. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsFragmentTest {

    @Test
    public void listsProductsUnpaid() {
        // With an empty gp_publicKey the app builds no billing helper; the test hands the stand-in's in.
        Object billing = ReflectionHelpers.getField(IabManager_.getInstance_(Application.getInstance()), "mIabManager");
        ReflectionHelpers.setField(billing, "mIabHelper", new IabHelper(Application.getInstance(), ""));

        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.navigationView)).getMenu().findItem(R.id.menuSubscriptions));
        ShadowLooper.idleMainLooper();
        SubscriptionsFragment subscriptions = (SubscriptionsFragment) main.getFragment();
        subscriptions.mBinding.recyclerView.measure(0, 0);
        subscriptions.mBinding.recyclerView.layout(0, 0, 480, 2000);

        assertEquals(2, subscriptions.mBinding.recyclerView.getChildCount());
        SubscriptionItemView row = (SubscriptionItemView) subscriptions.mBinding.recyclerView.getChildAt(0);
        assertEquals("Premium (monthly)", row.mBinding.titleLabel.getText().toString());
        assertEquals("1,99 €", row.mBinding.subscribeButton.getText().toString());
        assertEquals(View.VISIBLE, row.mBinding.subscribeButton.getVisibility());
        assertEquals(View.GONE, row.mBinding.subscribedLabel.getVisibility());
    }
}
