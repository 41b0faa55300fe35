/*
 * Base activity that drives navigation from a NavigationView menu. After views are bound it
 * records the checked menu item's id as the default and installs itself as the tap listener. Each
 * tap forwards the item id to the parent's setSelectedFragment. setCheckedItem and
 * getFragmentTitle look items up by id in the same menu and cast the long id to int. The default
 * id is kept across recreation as instance state.
 */
package fr.quavero.api.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_navigation_view")
public abstract class QuaveroNavigationViewActivity extends QuaveroNavigationActivity implements  NavigationView.OnNavigationItemSelectedListener {

    @ViewById(resName = "navigationView")
    protected NavigationView navigationView;

    @InstanceState
    protected int mDefaultFragmentId = -1;

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void afterViews() {
        super.afterViews();

        // Scans every item and keeps the last checked one. If none is checked, the field keeps its
        // prior value: the restored one, or -1.
        for(int i = 0; i < navigationView.getMenu().size(); i++) {
            if(navigationView.getMenu().getItem(i).isChecked()) {
                mDefaultFragmentId = navigationView.getMenu().getItem(i).getItemId();
            }
        }

        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        setSelectedFragment(menuItem.getItemId());
        // Returning true tells NavigationView to show the tapped item as selected.
        return true;
    }

    @Override
    public void setCheckedItem(long menuId) {
        // Ids that are not in the menu are ignored.
        if(navigationView != null
                && navigationView.getMenu() != null
                && navigationView.getMenu().findItem((int) menuId) != null) {
            // The listener is detached around setChecked so that no selection callback can
            // re-enter setSelectedFragment for a change made here.
            navigationView.setNavigationItemSelectedListener(null);
            navigationView.getMenu().findItem((int) menuId).setChecked(true);
            navigationView.setNavigationItemSelectedListener(this);
        }
    }

    @Override
    public long getDefaultFragmentId() {
        // For example, 42 returns 42, while -1 defers to the parent.
        return (mDefaultFragmentId != -1 ? mDefaultFragmentId : super.getDefaultFragmentId());
    }

    @Override
    protected CharSequence getFragmentTitle(long menuId) {
        MenuItem menuItem = (navigationView != null && navigationView.getMenu() != null ? navigationView.getMenu().findItem((int) menuId) : null);
        // Null when the view, the menu or the item is missing.
        return (menuItem != null ? menuItem.getTitle() : null);
    }
}
