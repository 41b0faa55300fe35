/*
 * Base for activities that show one fragment at a time in a content container next to a navigation
 * drawer. Subclasses supply onCreateFragment, setCheckedItem and optionally a default id and an
 * id-based title; setSelectedFragment ties these together by creating the fragment, setting the
 * title, swapping the fragment in, which closes the drawer, and checking the menu item.
 * afterInject reads the stored drawer-learned flag, afterIntent picks the first fragment and opens
 * the drawer on a first launch, and setSupportActionBar builds the drawer toggle that the
 * configuration and menu callbacks then rely on.
 */
package fr.quavero.api.activities;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import fr.quavero.api.R;
import fr.quavero.api.fragments.QuaveroFragment;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Classe de base pour les activités avec drawer de navigation de l'appli Quavero
 */
@EActivity
public abstract class QuaveroNavigationActivity extends QuaveroAbstractFragmentActivity {

    /**
     * Extra key for the initial selection; also used as the injection key of the field below.
     */
    public static final String EXTRA_SELECTED_FRAGMENT_ID = "selectedFragmentId";

    /**
     * -1 means nothing selected; afterIntent and setSelectedFragment both treat it that way.
     */
    @Extra(EXTRA_SELECTED_FRAGMENT_ID)
    @InstanceState
    protected long selectedFragmentId = -1;

    @InstanceState
    protected CharSequence mActivityTitle;

    /**
     * Mesure la première ouverture du drawer, pour le présenter à l'utilisateur
     */
    @Pref
    protected QuaveroNavigationActivityPreferences_ mPreferences;

    /**
     * Created only in setSupportActionBar; onConfigurationChanged and onOptionsItemSelected call
     * it, so the toolbar must be set before those callbacks arrive.
     */
    protected ActionBarDrawerToggle mDrawerToggle;

    @ViewById(resName = "drawerLayout")
    protected DrawerLayout drawerLayout;

    @FragmentById(resName = "contentLayout")
    protected Fragment contentFragment;

    /**
     * In-memory copy of the stored flag, loaded in afterInject and set to true on the first drawer
     * opening.
     */
    boolean mUserLearnedDrawer;
    /**
     * True only when onCreate received a saved bundle; it suppresses the first-launch drawer
     * opening.
     */
    boolean mFromSavedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityTitle = getTitle();

        // On recherche si on est en mode Restauration ?
        if (savedInstanceState != null) {
            mFromSavedInstanceState = true;
        }
    }

    /**
     * getOr(false) treats a never-written preference as not learned, so a first launch opens the
     * drawer.
     */
    @Override
    protected void afterInject() {
        super.afterInject();
        // On connait si l'utilisateur à déjà découvert le drawer
        mUserLearnedDrawer = mPreferences.userLearnedDrawer().getOr(false);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void afterViews() {
        super.afterViews();
    }

    @Override
    protected void afterIntent() {
        super.afterIntent();
        // A fragment is chosen here only when none is shown and neither a fragment class nor a
        // builder class was passed; the id extra wins over the default. Example: no extra and
        // getDefaultFragmentId returning 2 selects 2; both at -1 selects nothing.
        if (getFragment() == null && fragmentClass == null && fragmentBuilderClass == null) {
            selectedFragmentId = selectedFragmentId != -1 ? selectedFragmentId : getDefaultFragmentId();
            if (selectedFragmentId != -1) {
                setSelectedFragment(selectedFragmentId);
            }
        }
        // Auto-opens only on a fresh launch, never after a state restore such as a rotation. Done
        // after the first fragment is set, since setting a fragment closes the drawer.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            // C'est la première utilisation de l'appli, on présente le drawer à l'utilisateur
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home button to open or close the drawer; other items
        // fall through to the parent.
        return mDrawerToggle.onOptionsItemSelected(item) ||
                super.onOptionsItemSelected(item);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // This will show the up arrow
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // Uses contentFragment as bound at this point; when it is null the id-based or
            // activity title is used instead.
            actionBar.setTitle(getFragmentTitle(contentFragment, selectedFragmentId));
        }
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.OpenDrawer, R.string.CloseDrawer) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!mUserLearnedDrawer) {
                    // La premiere fois que l'on ouvre le drawer, on note que
                    // l'utilisateur le connait
                    mUserLearnedDrawer = true;
                    mPreferences.userLearnedDrawer().put(true);
                }
                // Rebuilds the options menu so it reflects the drawer's new state.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }
        };
        // The toggle receives drawer open and close events, which drive the two callbacks above.
        drawerLayout.setDrawerListener(mDrawerToggle);
        // syncState is posted so it runs on a later main-thread pass and matches the indicator to
        // the drawer's open state at that time.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    /**
     * Override to choose a starting fragment; -1 means none.
     */
    public long getDefaultFragmentId() {
        return -1;
    }

    public long getSelectedFragmentId() {
        return selectedFragmentId;
    }

    public boolean setSelectedFragment(long selectedFragmentId) {
        // The id is stored even when creation fails, so getSelectedFragmentId can then report an
        // id with no matching fragment shown.
        this.selectedFragmentId = selectedFragmentId;
        Fragment selectedFragment = onCreateFragment(selectedFragmentId);
        if (selectedFragment != null) {
            setSupportTitle(getFragmentTitle(selectedFragment, selectedFragmentId));
            setSelectedFragment(selectedFragment);
            setCheckedItem(selectedFragmentId);
            return true;
        } else {
            // On a null fragment the title and checked item stay unchanged and only the drawer
            // closes.
            closeDrawer();
            return false;
        }
    }

    public void setSelectedFragment(Fragment selectedFragment) {
        setFragment(selectedFragment);
    }

    @Override
    public void setFragment(Fragment fragment) {
        // Every fragment change closes the drawer, including the one made from afterIntent.
        super.setFragment(fragment);
        closeDrawer();
    }

    public abstract void setCheckedItem(long selectedFragmentId);

    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    public boolean isDrawerOpen() {
        // Returns false rather than failing when the drawer view is not bound yet.
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Returning null makes setSelectedFragment report false.
     */
    protected abstract Fragment onCreateFragment(long selectedFragmentId);

    protected CharSequence getActivityTitle() {
        return mActivityTitle;
    }

    /**
     * Title order: the QuaveroFragment's title, then the id-based title, then the activity title.
     * The result can still be null.
     */
    protected CharSequence getFragmentTitle(Fragment selectedFragment, long selectedFragmentId) {
        CharSequence title = null;
        if (selectedFragment != null && selectedFragment instanceof QuaveroFragment) {
            title = ((QuaveroFragment) selectedFragment).getTitle();
        }
        if (title == null) {
            // Example: a plain support Fragment with id 5 and no override of the id-based lookup
            // falls through to the activity title.
            title = getFragmentTitle(selectedFragmentId);
        }
        if (title == null) {
            title = getActivityTitle();
        }
        return title;
    }

    protected CharSequence getFragmentTitle(long selectedFragmentId) {
        // The default gives no id-based title, so the lookup falls through to the activity title;
        // override to map ids to titles.
        return null;
    }
}
