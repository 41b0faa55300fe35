/*
 * Opens the subscriptions screen from the navigation menu and lays out its list by hand. It then
 * checks the first of its two rows: the title, the price shown on the subscribe button, and the
 * subscribed label hidden because nothing is bought.
 */
package fr.quavero.trafficalert.fragments;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.NavigationView;
import android.view.View;

import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.activities.MainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The subscriptions screen lists the store's products, unpaid, each with its price button. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsFragmentTest {

    @Test
    public void listsProductsUnpaid() {
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.navigationView)).getMenu().findItem(R.id.menuSubscriptions));
        ShadowLooper.idleMainLooper();
        SubscriptionsFragment subscriptions = (SubscriptionsFragment) main.getFragment();
        // Without a window the RecyclerView binds no rows until it is measured and laid out, here
        // at 480 by 2000 pixels.
        subscriptions.mBinding.recyclerView.measure(0, 0);
        subscriptions.mBinding.recyclerView.layout(0, 0, 480, 2000);

        assertEquals(2, subscriptions.mBinding.recyclerView.getChildCount());
        SubscriptionItemView row = (SubscriptionItemView) subscriptions.mBinding.recyclerView.getChildAt(0);
        assertEquals("Premium (monthly)", row.mBinding.titleLabel.getText().toString());
        // The button shows the product's formatted price, with a comma decimal and the euro sign,
        // instead of a fixed label.
        assertEquals("1,99 €", row.mBinding.subscribeButton.getText().toString());
        assertEquals(View.VISIBLE, row.mBinding.subscribeButton.getVisibility());
        assertEquals(View.GONE, row.mBinding.subscribedLabel.getVisibility());
    }
}
