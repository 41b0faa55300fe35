// Stand-in for the Google Places place picker (not served here): opens PlacePickerActivity, where
// a name, an address and coordinates are typed, and rebuilds the Place from its result Intent.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceEntity;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {
    static final String EXTRA_ID = "place.id";
    static final String EXTRA_TYPES = "place.types";
    static final String EXTRA_NAME = "place.name";
    static final String EXTRA_ADDRESS = "place.address";
    static final String EXTRA_LATITUDE = "place.latitude";
    static final String EXTRA_LONGITUDE = "place.longitude";

    public static class IntentBuilder {
        public Intent build(Activity activity) {
            return new Intent(activity, PlacePickerActivity.class);
        }
    }

    /** The picked place; null when the Intent holds none. */
    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_LATITUDE) || !intent.hasExtra(EXTRA_LONGITUDE)) {
            return null;
        }
        return new PlaceEntity(intent.getStringExtra(EXTRA_ID), intent.getIntegerArrayListExtra(EXTRA_TYPES),
                intent.getStringExtra(EXTRA_NAME), intent.getStringExtra(EXTRA_ADDRESS),
                new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0), intent.getDoubleExtra(EXTRA_LONGITUDE, 0)));
    }
}
