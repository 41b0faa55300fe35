/*
 * Copies the parts of a Places API place that an alert needs (id, display name, address and
 * location) into a form Jackson can store.
 */
package fr.quavero.trafficalert.objects;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.location.places.Place;

import fr.quavero.api.location.QuaveroLocation;
import fr.quavero.api.object.ParcelableObject;
import fr.quavero.api.utils.CollectionUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AlertPlace extends ParcelableObject {

    @JsonProperty public String        id;
    @JsonProperty public String        name;
    @JsonProperty public String        address;
    @JsonProperty public QuaveroLocation location;

    public AlertPlace() {
    }

    public AlertPlace(Place place) {
        id = place.getId();
        // The first place type is checked. Only a nonzero type with a non-empty name uses the
        // name. Otherwise the address is used, or "" when there is none.
        int placeType = CollectionUtils.first(place.getPlaceTypes(), 0);
        name = placeType != 0 && !TextUtils.isEmpty(place.getName()) ? place.getName().toString() :
                !TextUtils.isEmpty(place.getAddress()) ? place.getAddress().toString() : "";
        address = !TextUtils.isEmpty(place.getAddress()) ? place.getAddress().toString() : "";
        location = new QuaveroLocation(place.getLatLng());

    }
}
