// Stand-in for Google Play services Maps (not served here): the smallest latitude/longitude box
// holding the included points, a value type.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * Takes the corners as given, unlike Google Maps, which throws IllegalArgumentException when
     * the southern latitude exceeds the northern one.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LatLngBounds && southwest.equals(((LatLngBounds) o).southwest)
                && northeast.equals(((LatLngBounds) o).northeast);
    }

    @Override
    public int hashCode() {
        return 31 * southwest.hashCode() + northeast.hashCode();
    }

    public static final class Builder {
        private double mSouth = Double.POSITIVE_INFINITY, mWest = Double.POSITIVE_INFINITY;
        private double mNorth = Double.NEGATIVE_INFINITY, mEast = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            mSouth = Math.min(mSouth, point.latitude);
            mNorth = Math.max(mNorth, point.latitude);
            // Plain min/max of longitude, so a box is never taken across the 180th meridian,
            // unlike Google Maps, which extends toward the nearer side.
            mWest = Math.min(mWest, point.longitude);
            mEast = Math.max(mEast, point.longitude);
            return this;
        }

        /** Throws IllegalStateException when no point was included. */
        public LatLngBounds build() {
            if (mSouth > mNorth) throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
        }
    }
}
