/*
 * Feeds a simulated GPS reading into Robolectric's LocationManager and checks that
 * QuaveroLocationClient returns it as a QuaveroLocation with the same coordinates. Location
 * permissions are granted on the application first. A library activity is then started before the
 * client singleton is asked for its last location.
 */
package fr.quavero.api.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import fr.quavero.api.activities.QuaveroFragmentActivity_;
import fr.quavero.api.app.QuaveroApplication_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The location client gives the device's last location as a QuaveroLocation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuaveroApplication_.class)
public class QuaveroLocationClientTest {

    @Test
    public void lastLocationFromTheDevice() {
        QuaveroApplication_ app = (QuaveroApplication_) QuaveroApplication_.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.setupActivity(QuaveroFragmentActivity_.class);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.8566);
        location.setLongitude(2.3522);
        location.setTime(System.currentTimeMillis());
        // simulateLocation records this reading as the last known location for the GPS provider,
        // which is what the client then reads back.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);

        QuaveroLocation last = QuaveroLocationClient_.getInstance_(app).getLastQuaveroLocation();

        assertEquals(48.8566, last.getLatitude(), 1e-9);
        assertEquals(2.3522, last.toLatLng().longitude, 1e-9);
        // A distance under 1 cm to a QuaveroLocation wrapping the same reading shows the wrapper
        // kept both coordinates, not just the latitude checked above.
        assertEquals(0, last.distanceTo(new QuaveroLocation(location)), 0.01);
    }
}
