package fr.quavero.trafficalert.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.fragments.AlertsFragment_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A1: the launcher activity opens Home, the alert list, with its welcome card while there is no alert. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startOpensHome() {
        MainActivity_ activity = Robolectric.setupActivity(MainActivity_.class);

        assertTrue(activity.getFragment() instanceof AlertsFragment_);
        assertEquals("Alerts", activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcomeView).getVisibility());
    }

    /** A15: the map screen finds the map fragment its layout holds. */
    @Test
    public void mapScreenFindsItsMap() {
        assertNotNull(Robolectric.setupActivity(MapActivity_.class).mAreaMapFragment);
    }
}
