// Stand-in for Google Places (not served here): a place that the device may be at.
package com.google.android.gms.location.places;

public final class PlaceLikelihood {
    private final Place mPlace;

    PlaceLikelihood(Place place) {
        mPlace = place;
    }

    public Place getPlace() {
        return mPlace;
    }
}
