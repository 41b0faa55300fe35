/*
 * Exercises GoogleMapUtils with SupportMapFragments placed in the contentLayout of a library
 * activity. Camera moves and map callbacks do not run at the call. They fire only when the main
 * looper is idled, once the map is ready and loaded. One test checks the radius-to-bounds
 * arithmetic. The other checks that two maps in one activity keep their work apart: a move asked
 * of one map finishes once, and a callback registered on the other receives that map's own
 * GoogleMap.
 */
package fr.quavero.api.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import fr.quavero.api.R;
import fr.quavero.api.activities.QuaveroFragmentActivity_;
import fr.quavero.api.app.QuaveroApplication_;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Camera moves wait for their own map to be ready and loaded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuaveroApplication_.class)
public class GoogleMapUtilsTest {

    @Test
    public void cameraMovesToRadiusOnceMapIsLoaded() {
        FragmentActivity activity = Robolectric.setupActivity(QuaveroFragmentActivity_.class);
        SupportMapFragment mapFragment = new SupportMapFragment();
        // commitNow adds the fragment synchronously, so it is attached before the helper asks it
        // for its map.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.contentLayout, mapFragment).commitNow();
        final List<String> finished = new ArrayList<>();
        LatLng center = new LatLng(48.8566, 2.3522);

        LatLngBounds bounds = GoogleMapUtils.getLatLngBoundsForRadius(center, 1000);
        GoogleMapUtils.moveCameraToLatLngBounds(activity, mapFragment, bounds, true, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                finished.add("moved");
            }

            @Override
            public void onCancel() {
            }
        });
        // Nothing has finished at the call itself; the move waits on the map being ready and
        // loaded.
        assertTrue(finished.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, finished.size());
        // The expected 0.008993 degrees matches 1000 divided by about 111,195 metres per degree of
        // latitude, so the radius is taken in metres.
        assertEquals(0.008993, bounds.northeast.latitude - center.latitude, 1e-5);
        // The north and south edges sit equally far from the centre latitude, so the bounds are
        // centred on it.
        assertEquals(center.latitude, (bounds.northeast.latitude + bounds.southwest.latitude) / 2, 1e-6);
    }

    @Test
    public void eachMapRunsItsOwnMovesToAGivenPlace() {
        FragmentActivity activity = Robolectric.setupActivity(QuaveroFragmentActivity_.class);
        SupportMapFragment first = new SupportMapFragment();
        SupportMapFragment second = new SupportMapFragment();
        // Both fragments go into the same container in one synchronous transaction, so both exist
        // before either helper is called.
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.contentLayout, first).add(R.id.contentLayout, second).commitNow();
        final List<String> finished = new ArrayList<>();
        final List<GoogleMap> maps = new ArrayList<>();
        Location place = new Location("test");
        place.setLatitude(48.8566);
        place.setLongitude(2.3522);

        // The device has no location fix here.
        GoogleMapUtils.moveCameraTo(activity, first, place, 12, true, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                finished.add("moved");
            }

            @Override
            public void onCancel() {
            }
        });
        OnMapReadyCallback keepMap = new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                maps.add(googleMap);
            }
        };
        GoogleMapUtils.onMapReadyAndLoaded(second, keepMap);
        shadowOf(Looper.getMainLooper()).idle();
        // Asking the fragment directly yields a second GoogleMap to compare with the one the
        // helper handed over.
        second.getMapAsync(keepMap);
        shadowOf(Looper.getMainLooper()).idle();

        // The move on the first map finished exactly once, and nothing from the second map reached
        // its callback.
        assertEquals(Arrays.asList("moved"), finished);
        // Getting the same instance by both paths shows that onMapReadyAndLoaded delivered the
        // second fragment's map, not the first's.
        assertSame(maps.get(1), maps.get(0));
    }
}
