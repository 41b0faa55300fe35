/*
 * Hosts a navigation view and turns the selected menu item into the fragment to show: alerts,
 * subscriptions or settings.
 */
package fr.quavero.trafficalert.activities;

import android.support.v4.app.Fragment;

import fr.quavero.api.activities.QuaveroNavigationViewActivity;
import fr.quavero.api.utils.IntentUtils;
import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.fragments.AlertsFragment_;
import fr.quavero.trafficalert.fragments.SettingsFragment_;
import fr.quavero.trafficalert.fragments.SubscriptionsFragment_;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_main)
public class MainActivity extends QuaveroNavigationViewActivity {
    @Override
    protected void afterViews() {
        super.afterViews();
    }

    @Override
    protected Fragment onCreateFragment(long id) {
        Fragment fragment = null;

        System.gc();

        // The long menu id is narrowed to int so the switch can match resource ids. The rate entry
        // opens the store listing and returns null, as does any id not listed here.
        switch ((int) id) {
            case R.id.menuHome:
                fragment = AlertsFragment_.builder().build();
                break;
            case R.id.menuSubscriptions:
                fragment = SubscriptionsFragment_.builder().build();
                break;
            case R.id.menuSettings:
                fragment = SettingsFragment_.builder().build();
                break;
            case R.id.menuRate:
                IntentUtils.viewApplicationPlayStore(this);
                break;
        }

        return fragment;
    }
}
