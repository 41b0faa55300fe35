/*
 * Robolectric test of the navigation drawer activity base. It uses a subclass that wires its own
 * fields and menu, then checks three things: the checked menu item sets the first selected id and
 * title, the drawer is open on a first run, and choosing another item swaps both the fragment and
 * the title.
 */
package fr.quavero.api.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;

import fr.quavero.api.R;
import fr.quavero.api.app.QuaveroApplication_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Navigation drawer: the checked menu item is the first screen, the drawer shows itself on first run. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuaveroApplication_.class)
public class QuaveroNavigationViewActivityTest {

    /** A drawer activity as an app writes it; onCreate does what its generated class does. */
    public static class DrawerActivity extends QuaveroNavigationViewActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The application and preferences are assigned, and baseAfterInject runs, before
            // super.onCreate, so the base class has them during its own creation.
            mQuaveroApplication = QuaveroApplication_.getInstance();
            mPreferences = new QuaveroNavigationActivityPreferences_(this);
            baseAfterInject();
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_navigation_view);
            toolbar = findViewById(R.id.toolbar);
            drawerLayout = findViewById(R.id.drawerLayout);
            navigationView = findViewById(R.id.navigationView);
            // Menu ids 1 and 2 are the fragment ids. Home is added already checked, which makes it
            // the first screen and the expected selected id of 1.
            navigationView.getMenu().add(0, 1, 0, "Home").setCheckable(true).setChecked(true);
            navigationView.getMenu().add(0, 2, 0, "Settings").setCheckable(true);
            // baseAfterViews runs only once the toolbar, drawer, navigation view and menu items
            // all exist.
            baseAfterViews();
        }

        @Override
        protected Fragment onCreateFragment(long selectedFragmentId) {
            // A new Fragment is returned on every call, so the test can check that selecting
            // another item replaces the instance.
            return new Fragment();
        }
    }

    @Test
    public void firstRunShowsCheckedScreenWithDrawerOpen() {
        DrawerActivity activity = Robolectric.setupActivity(DrawerActivity.class);

        assertEquals(1, activity.getSelectedFragmentId());
        assertEquals("Home", activity.getSupportActionBar().getTitle());
        // The drawer is found open at the start edge on this first run.
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));

        Fragment home = activity.getFragment();
        // The selection handler is called directly with the Settings item, rather than through a
        // tap on the drawer.
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(2));
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
        assertNotSame(home, activity.getFragment());
    }
}
