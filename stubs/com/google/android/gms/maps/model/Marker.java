// Stand-in for Google Play services Maps (not served here): a marker added to a map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions mOptions;

    public Marker(MarkerOptions options) {
        mOptions = options;
    }

    public LatLng getPosition() {
        return mOptions.mPosition;
    }

    /** Whether the marker shows an image of its own (else the default pin). */
    public boolean hasIcon() {
        return mOptions.mIcon != null;
    }
}
