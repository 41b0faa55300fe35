// Stand-in for Google Play services Maps (not served here): a marker image, by drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
