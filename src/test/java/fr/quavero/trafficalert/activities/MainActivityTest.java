package fr.quavero.trafficalert.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.view.View;

import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.fragments.AlertsFragment_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The launcher activity opens Home, the alert list, with its welcome card while there is no alert. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startOpensHome() {
        MainActivity_ activity = Robolectric.setupActivity(MainActivity_.class);

        assertTrue(activity.getFragment() instanceof AlertsFragment_);
        assertEquals("Alerts", activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcomeView).getVisibility());
    }

    /** The licence check goes through the checker, which the licence server refuses, so the dialog shows. */
    @Test
    public void startShowsUnlicensedDialogFromTheChecker() {
        Robolectric.setupActivity(MainActivity_.class);
        ShadowLooper.idleMainLooper();

        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertNotNull(RuntimeEnvironment.getApplication().getSharedPreferences(
                "com.google.android.vending.licensing.ServerManagedPolicy", 0).getString("lastResponse", null));
    }

    /** The map screen finds the map fragment its layout holds, in a 16:9 area. */
    @Test
    public void mapScreenFindsItsMap() {
        MapActivity_ activity = Robolectric.setupActivity(MapActivity_.class);
        ShadowLooper.idleMainLooper();
        View area = activity.findViewById(R.id.areaMapLayout);

        assertNotNull(activity.mAreaMapFragment);
        assertTrue(area.getWidth() > 0);
        assertEquals(Math.round(area.getWidth() / (16f / 9)), area.getHeight());
    }
}
