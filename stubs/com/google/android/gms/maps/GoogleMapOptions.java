// Stand-in for Google Play services Maps (not served here): the settings a map is made with.
package com.google.android.gms.maps;

/**
 * The settings are only stored: this stub's SupportMapFragment.newInstance drops them, whereas the
 * Maps library applies them to the map.
 */
public final class GoogleMapOptions {
    int mMapType = GoogleMap.MAP_TYPE_NORMAL;
    boolean mCompass = true, mScroll = true, mTilt = true, mZoomControls = true, mZoomGestures = true;

    public GoogleMapOptions mapType(int mapType) {
        mMapType = mapType;
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        mCompass = enabled;
        return this;
    }

    public GoogleMapOptions scrollGesturesEnabled(boolean enabled) {
        mScroll = enabled;
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        mTilt = enabled;
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        mZoomControls = enabled;
        return this;
    }

    public GoogleMapOptions zoomGesturesEnabled(boolean enabled) {
        mZoomGestures = enabled;
        return this;
    }
}
