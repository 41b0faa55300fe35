// Stand-in for Google Places (not served here): a place.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface Place {
    /** A place of no particular kind, such as a bare address or position. */
    int TYPE_OTHER = 0;
    /** A named place (a business, a building...). */
    int TYPE_ESTABLISHMENT = 34;

    String getId();

    List<Integer> getPlaceTypes();

    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();
}
