package fr.quavero.trafficalert.fragments;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import fr.quavero.api.activities.QuaveroFragmentActivity_;
import fr.quavero.api.fragments.QuaveroSimpleRecyclerFragment;
import fr.quavero.api.object.ObservableObject;
import fr.quavero.api.recycler.QuaveroRecyclerAdapter;
import fr.quavero.trafficalert.Application;
import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.databinding.FragmentAlertsBinding;
import fr.quavero.trafficalert.managers.DataManager;
import fr.quavero.trafficalert.objects.Alert;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

/**
 * Home screen: the saved alerts as rows, or a welcome card while there is none. Both add buttons
 * open the edit screen for a new alert, a row opens the alert, and pull-to-refresh updates the
 * traffic of every alert.
 */
@EFragment(R.layout.fragment_alerts)
public class AlertsFragment extends QuaveroSimpleRecyclerFragment<Alert> implements ObservableObject.ObjectListener {

    @App
    Application mApplication;
    @Bean
    DataManager mDataManager;
    FragmentAlertsBinding mBinding;

    // -- QuaveroSimpleRecyclerFragment

    @Override
    protected void afterViews() {
        super.afterViews();
        mBinding = FragmentAlertsBinding.bind(getView());
        mBinding.setFragment(this);
        mBinding.executePendingBindings();

        setRefreshEnable(true);

        // Alert.save (new alert) and Alert.delete notify this key.
        mDataManager.addObjectListener("alerts", this);
        update();
    }

    @Override
    public void onDestroy() {
        mDataManager.removeObjectListener(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The rows follow their alerts while the service refreshes them.
        mDataManager.updateTrafficStates();
        setRefreshing(false);
    }

    /**
     * Shows the alerts, and the welcome card instead of the list when there is none.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void update() {
        setItems(mDataManager.alerts);
        boolean isEmpty = mDataManager.alerts.isEmpty();
        mBinding.welcomeView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        mBinding.floatingActionButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    public void onAddClick(View view) {
        QuaveroFragmentActivity_.intent(getContext())
                .fragmentBuilderClass(AlertEditFragment_.builder().getClass())
                .start();
    }

    // -- ObjectListener

    @Override
    public void onChanged(Object o, String key) {
        if (TextUtils.equals(key, "alerts")) {
            update();
        }
    }

    // -- QuaveroRecyclerAdapter.Listener

    @Override
    public QuaveroRecyclerAdapter.ItemView onCreateItemView(ViewGroup parent, int viewType) {
        return AlertItemView_.build(getActivity());
    }

    @Override
    public void onItemClick(int viewType, int section, int position, long id, QuaveroRecyclerAdapter.ItemView view) {
        super.onItemClick(viewType, section, position, id, view);
        QuaveroFragmentActivity_.intent(getContext())
                .fragmentBuilderClass(AlertFragment_.builder().getClass())
                .fragmentArgs(AlertFragment_.builder()
                        .alertId(((Alert) getItemBindable(position)).id)
                        .args())
                .start();
    }
}
