/*
 * Static helpers that convert between Android Location and Maps LatLng, reverse-geocode a location
 * into a formatted address or country code, and measure and format distances through string
 * resources. They also decide whether a new fix should replace the current best one and print
 * coordinates as degrees, minutes and seconds. getAddressString and getAddressCountryCode both go
 * through getAddress, and the distance formatters funnel into the int-meters overload.
 */
package fr.quavero.api.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.R;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationUtils {

	static {
		QuaveroAPI.validate();
	}

	public static LatLng toLatLng(Location location) {
		return new LatLng(location.getLatitude(), location.getLongitude());
	}

	public static Location toLocation(Date date, double latitude, double longitude, double altitude, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		// A null date stores -1 as the fix time instead of throwing.
		location.setTime(date != null ? date.getTime() : -1);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAltitude(altitude);
		location.setAccuracy(accuracy);
		return location;
	}

	public static Address getAddress(Context context, Location location) {
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		try {
			// Asks the platform Geocoder, in the default locale, for at most one result; any
			// exception and an empty result both end in null.
			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && addresses.size() > 0) {
				return addresses.get(0);
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static String getAddressString(Context context, Location location) {
		String address = "";
		Address loc = getAddress(context, location);
		if (loc != null) {
			// Builds a street line, then a line of postal code and locality joined by a space,
			// e.g. "1 Main St", "75001", "Paris" gives "1 Main St\n75001 Paris" before the
			// accuracy text is added.
			String streetAddress = loc.getAddressLine(0);
			if (!TextUtils.isEmpty(streetAddress)) {
				address += streetAddress;
			}

			String postalCode = loc.getPostalCode();
			String locality = loc.getLocality();
			if (!TextUtils.isEmpty(postalCode) || !TextUtils.isEmpty(locality)) {
				if (!TextUtils.isEmpty(address)) {
					address += "\n";
				}
				if (!TextUtils.isEmpty(postalCode)) {
					address += postalCode;
				}
				if (!TextUtils.isEmpty(locality)) {
					if (!TextUtils.isEmpty(postalCode)) {
						address += " ";
					}
					address += locality;
				}
			}
			// Accuracy is appended only when some address text exists, so an address without
			// street, postal code or locality still yields "".
			if (!TextUtils.isEmpty(address)) {
				address += " " + context.getString(R.string.Accuracy, location.getAccuracy());
			}
		}
		return address;
	}

	public static String getAddressCountryCode(Context context, Location location) {
		Address address = getAddress(context, location);
		return address != null ? address.getCountryCode() : null;
	}

	public static int getDistance(Location location0, Location location1) {
		// Truncates the float distance to whole meters, e.g. 1234.9 becomes 1234; -1 marks a
		// missing location.
		return location0 != null && location1 != null ? (int) location0.distanceTo(location1) : -1;
	}

	public static String getDistanceString(Context context, Location location0, Location location1) {
		return getDistanceString(context, location0, location1, R.string.DistanceMeters, R.string.DistanceKilometers, R.string.DistanceBigKilometers);
	}

	public static String getDistanceString(Context context, Location location0, Location location1, int mFormatResId, int kmFormatResId, int bigKmFormatResId) {
		return location0 != null && location1 != null ? getDistanceString(context, getDistance(location0, location1), mFormatResId, kmFormatResId, bigKmFormatResId) : "";
	}

	public static String getDistanceString(Context context, int meters) {
		return getDistanceString(context, meters, R.string.DistanceMeters, R.string.DistanceKilometers, R.string.DistanceBigKilometers);
	}

	public static String getDistanceString(Context context, int meters, int mFormatResId, int kmFormatResId, int bigKmFormatResId) {
		// Below 1000 the meters go to the meters format as a float; below 100000 the kilometer
		// format gets meters / 1000, e.g. 2500 gives 2.5; from 100000 the big-kilometer format
		// gets the same quotient, e.g. 150000 gives 150.0. Negative input such as -1 takes the
		// meters branch.
		return meters < 1000 ? context.getString(mFormatResId, (float) meters) : meters < 100000 ? context.getString(kmFormatResId, meters / 1000F) : context.getString(bigKmFormatResId, meters / 1000F);
	}

	/**
	 * Milliseconds, compared with differences of Location.getTime().
	 */
	private static final int TEN_SECONDS = 1000 * 10;

	public static boolean isBetterLocation(Location currentBestLocation, Location location) {
		boolean result;
		if (location == null) {
			result = false;
		} else if (currentBestLocation == null) {
			result = true; // A new location is always better than no location
		} else {
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			// Check whether the new location fix is newer or older
			boolean isSignificantlyNewer = timeDelta > TEN_SECONDS;
			boolean isSignificantlyOlder = timeDelta < -TEN_SECONDS;
			boolean isNewer = timeDelta > 0;

			// If it's been more than ten seconds since the current location,
			// use the new location
			// because the user has likely moved
			if (isSignificantlyNewer) {
				result = true;
			}
			// If the new location is more than ten seconds older, it must be
			// worse
			else if (isSignificantlyOlder) {
				result = false;
			} else {
				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

				// Determine location quality using a combination of timeliness
				// and accuracy
				if (isMoreAccurate) {
					result = true;
				} else if (isNewer && !isLessAccurate) {
					result = true;
				} else {
					// Example: a fix 5 seconds newer with accuracy 30 against 20 has delta 10, so
					// it is less accurate but within 200, and wins only if both fixes share a
					// provider.
					result = isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
				}
			}
		}
		return result;
	}

	public static boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same.
		return provider1 == null ? provider2 == null : provider1.equals(provider2);
	}

	public static String getLatitudeDMSString(double coordinate) {
		// Works in seconds of arc, e.g. 48.8566 gives 175883.76, split into 48 degrees, 51 minutes
		// and 23.76 seconds, printed as 48° 51' 23.76" N; Locale.US keeps the decimal point and
		// zero counts as N.
		double coordinateAbs = Math.abs(coordinate * 3600.0d);

		long degree = (long) (coordinateAbs / 3600.0);
		coordinateAbs %= 3600.0;

		long minutes = (long) (coordinateAbs / 60.0);
		coordinateAbs %= 60.0;

		double seconds = coordinateAbs;

		return String.format(Locale.US, "%1$d° %2$d' %3$.2f\" %4$s", (int) degree, (int) minutes, seconds, coordinate >= 0 ? "N" : "S");
	}

	public static String getLongitudeDMSString(double coordinate) {
		// Same split as the latitude version; negative values print as W, zero and positive ones
		// as E.
		double coordinateAbs = Math.abs(coordinate * 3600.0d);

		long degree = (long) (coordinateAbs / 3600.0);
		coordinateAbs %= 3600.0;

		long minutes = (long) (coordinateAbs / 60.0);
		coordinateAbs %= 60.0;

		double seconds = coordinateAbs;

		return String.format(Locale.US, "%1$d° %2$d' %3$.2f\" %4$s", (int) degree, (int) minutes, seconds, coordinate >= 0 ? "E" : "W");
	}

}
