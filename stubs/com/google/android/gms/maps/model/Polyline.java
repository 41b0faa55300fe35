// Stand-in for Google Play services Maps (not served here): a polyline added to a map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final PolylineOptions mOptions;

    public Polyline(PolylineOptions options) {
        mOptions = options;
    }

    public List<LatLng> getPoints() {
        return mOptions.mPoints;
    }

    public float getWidth() {
        return mOptions.mWidth;
    }

    public int getColor() {
        return mOptions.mColor;
    }
}
