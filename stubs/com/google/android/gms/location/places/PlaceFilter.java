// Stand-in for Google Places (not served here): a filter on place searches (none is applied).
package com.google.android.gms.location.places;

public final class PlaceFilter {
}
