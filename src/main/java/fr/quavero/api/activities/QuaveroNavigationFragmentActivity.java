/*
 * Base activity that hosts a navigation fragment in the "navigationLayout" container. If the
 * layout already holds the fragment it is injected by id; if not, a subclass hook creates it after
 * views are bound. A new fragment receives the parent's selectedFragmentId as its "checkedItemId"
 * argument, and an existing one gets it through setCheckedItem. Later selection changes reach the
 * fragment only while it is added.
 */
package fr.quavero.api.activities;

import android.annotation.TargetApi;
import android.os.Build;

import fr.quavero.api.R;
import fr.quavero.api.fragments.QuaveroNavigationFragment;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;

@EActivity(resName = "activity_navigation_fragment")
public abstract class QuaveroNavigationFragmentActivity extends QuaveroNavigationActivity {

    @FragmentById(resName = "navigationLayout")
    protected QuaveroNavigationFragment navigationFragment;

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void afterViews() {
        super.afterViews();

        // Null means no fragment was found at navigationLayout, so the hook is asked for one.
        if (navigationFragment == null) {
            navigationFragment = onCreateNavigationFragment();
            if(navigationFragment != null) {
                // Precondition: the fragment from the hook must already carry an arguments Bundle,
                // because the id is written straight into it.
                navigationFragment.getArguments().putLong("checkedItemId", selectedFragmentId);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.navigationLayout, navigationFragment)
                        .commitAllowingStateLoss();
                // Runs the transaction at once, so the fragment is added before afterViews returns
                // and later setCheckedItem calls can pass the isAdded check.
                getSupportFragmentManager().executePendingTransactions();
            }
        } else {
            navigationFragment.setCheckedItem(selectedFragmentId);
        }
    }

    /**
     * The default returns no fragment; nothing is added, and getFragmentTitle returns null.
     */
    protected QuaveroNavigationFragment onCreateNavigationFragment(){
        return null;
    }

    @Override
    public void setCheckedItem(long menuId) {
        if(navigationFragment != null && navigationFragment.isAdded()) {
            navigationFragment.setCheckedItem(menuId);
        }
    }

    public long getDefaultFragmentId(){
        // -1 means no default; subclasses override this.
        return -1L;
    }

    protected CharSequence getFragmentTitle(long menuId) {
        // Null when no navigation fragment exists.
        return (navigationFragment != null ? navigationFragment.getItemTitle(menuId) : null);
    }
}
