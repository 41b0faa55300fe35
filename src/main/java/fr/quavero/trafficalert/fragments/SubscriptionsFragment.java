/*
 * Lists the available subscription products and keeps the list in step with IabManager. afterViews
 * binds the layout, enables pull-to-refresh and listens for changes to IabManager's skusDetails
 * and purchases. It then shows the cached skusDetails at once and starts an update.
 * Pull-to-refresh and the restore-purchases menu item both go through refresh, whose callback
 * clears the refreshing state whatever the result. Each change notice replaces the items so the
 * rows re-bind and show the current subscribed state, and onDestroy stops the listening.
 */
package fr.quavero.trafficalert.fragments;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.android.vending.billing.util.IabResult;
import com.google.android.vending.billing.util.Inventory;
import com.google.android.vending.billing.util.SkuDetails;

import fr.quavero.api.fragments.QuaveroSimpleRecyclerFragment;
import fr.quavero.api.object.ObservableObject;
import fr.quavero.api.recycler.QuaveroRecyclerAdapter;
import fr.quavero.api.utils.IntentUtils;
import fr.quavero.trafficalert.Application;
import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.databinding.FragmentSubscriptionsBinding;
import fr.quavero.trafficalert.managers.IabManager;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;

@EFragment(R.layout.fragment_subscriptions)
@OptionsMenu(R.menu.fragment_subscriptions)
public class SubscriptionsFragment extends QuaveroSimpleRecyclerFragment<SkuDetails> implements ObservableObject.ObjectListener {

    @App
    Application mApplication;
    FragmentSubscriptionsBinding mBinding;
    @Bean
    IabManager mIabManager;

    // -- QuaveroSimpleRecyclerFragment

    @Override
    protected void afterViews() {
        super.afterViews();
        mBinding = FragmentSubscriptionsBinding.bind(getView());
        mBinding.setFragment(this);

        setRefreshEnable(true);

        // Both keys matter: skusDetails changes which products are listed, and purchases changes
        // which rows show the subscribed label.
        mIabManager.addObjectListener("skusDetails", this);
        mIabManager.addObjectListener("purchases", this);

        // Shows whatever skusDetails IabManager already holds, so the list is filled before update
        // answers.
        setItems(mIabManager.skusDetails);
        setRefreshing(true);
        refresh();
    }

    @Override
    public void onDestroy() {
        setRefreshing(false);
        // Unregisters this fragment so IabManager no longer calls onChanged on a destroyed
        // fragment.
        mIabManager.removeObjectListener(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        refresh();
    }

    void refresh() {
        mIabManager.update(new com.google.android.vending.billing.IabManager.InventoryListener() {
            @Override
            public void onInventoryFinished(IabResult iabResult, Inventory inventory) {
                // The inventory itself is ignored here. New data reaches the list through
                // onChanged, and this callback only stops the refresh indicator, on success and
                // failure alike.
                setRefreshing(false);
            }
        });
    }

    // -- ObjectListener

    @Override
    public void onChanged(Object o, String key) {
        // Notices for any other key are ignored.
        if (TextUtils.equals(key, "skusDetails") ||
                TextUtils.equals(key, "purchases")) {
            setItems(mIabManager.skusDetails);
        }
    }

    // -- OptionsMenu

    @OptionsItem
    void menuRestorePurchases() {
        // Restoring purchases is the same inventory update as pull-to-refresh, with the indicator
        // turned on first.
        setRefreshing(true);
        refresh();
    }

    // -- QuaveroRecyclerAdapter.Listener

    @Override
    public QuaveroRecyclerAdapter.ItemView onCreateItemView(ViewGroup parent, int viewType) {
        // Built through the builder so that the row's afterViews has run and its binding exists
        // before onBind.
        return SubscriptionItemView_.build(getActivity());
    }

    @Override
    public void onItemClick(int viewType, int section, int position, long id, QuaveroRecyclerAdapter.ItemView view) {
        super.onItemClick(viewType, section, position, id, view);
        IntentUtils.viewApplicationPlayStore(getActivity());
    }
}
