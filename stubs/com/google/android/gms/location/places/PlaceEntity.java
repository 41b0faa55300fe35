// Stand-in for Google Places (not served here): a place made from its values.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only id, types, name, address and position; library places also carry phone, website and
 * rating.
 */
public final class PlaceEntity implements Place {
    private final String mId;
    private final List<Integer> mPlaceTypes;
    private final String mName, mAddress;
    private final LatLng mLatLng;

    public PlaceEntity(String id, List<Integer> placeTypes, String name, String address, LatLng latLng) {
        mId = id;
        mPlaceTypes = placeTypes != null ? placeTypes : new ArrayList<Integer>();
        mName = name != null ? name : "";
        mAddress = address != null ? address : "";
        mLatLng = latLng;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public List<Integer> getPlaceTypes() {
        return mPlaceTypes;
    }

    @Override
    public CharSequence getName() {
        return mName;
    }

    @Override
    public CharSequence getAddress() {
        return mAddress;
    }

    @Override
    public LatLng getLatLng() {
        return mLatLng;
    }
}
