// Stand-in for Google Play services Maps (not served here): what a marker is made of.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng mPosition;
    BitmapDescriptor mIcon;
    float mAnchorU = 0.5f, mAnchorV = 1f;
    String mTitle;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        mAnchorU = u;
        mAnchorV = v;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }
}
