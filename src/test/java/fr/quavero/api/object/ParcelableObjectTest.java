/*
 * Checks ParcelableObject on a small Place subclass. An instance written into a Parcel comes back
 * with its Jackson-annotated fields. ObservableObject listeners hear changes either for one named
 * field or for every field.
 */
package fr.quavero.api.object;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonProperty;

import fr.quavero.api.app.QuaveroApplication_;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Objects travel through parcels as JSON and tell their listeners of changes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuaveroApplication_.class)
public class ParcelableObjectTest {

    /**
     * Public and static with public annotated fields, so Jackson can create it without an
     * enclosing instance and set the fields.
     */
    public static class Place extends ParcelableObject {
        @JsonProperty public String name;
        @JsonProperty public double latitude;
    }

    @Test
    public void parcelRoundTrip() {
        Place place = new Place();
        place.name = "Gare de Lyon";
        place.latitude = 48.844;
        Parcel parcel = Parcel.obtain();
        // writeParcelable stores the class name with the content, so readParcelable needs a class
        // loader that can find Place.
        parcel.writeParcelable(place, 0);
        parcel.setDataPosition(0);

        Place copy = parcel.readParcelable(Place.class.getClassLoader());

        assertEquals("Gare de Lyon", copy.name);
        assertEquals(48.844, copy.latitude, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listenersHearTheirFieldAndAllFields() {
        Place place = new Place();
        final List<String> heard = new ArrayList<>();
        place.addObjectListener("name", new ObservableObject.ObjectListener() {
            @Override
            public void onChanged(Object object, String fieldName) {
                heard.add("name:" + fieldName);
            }
        });
        place.addObjectListener(new ObservableObject.ObjectListener() {
            @Override
            public void onChanged(Object object, String fieldName) {
                heard.add("all:" + fieldName);
            }
        });

        // Only latitude changes, so the name listener stays silent and the all-fields listener
        // hears it once.
        place.notifyChanged("latitude");
        // Any listener calls posted to the main looper run here, before counting.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, heard.size());
        assertEquals("all:latitude", heard.get(0));
    }
}
