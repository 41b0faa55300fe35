/*
 * Holds one position fix as a Serializable, Jackson-mapped value: latitude, longitude, altitude,
 * accuracy and a date. Every constructor ends in the five-argument one, and the class converts to
 * and from android Location and LatLng. The distance and address helpers first turn this value
 * into a Location with toLocation and pass it to LocationUtils. Unknown JSON properties are
 * ignored when reading.
 */
package fr.quavero.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.utils.LocationUtils;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QuaveroLocation implements Serializable {

    /**
     * Keep this value unchanged so that serialized instances stay readable after edits to the
     * class.
     */
    private static final long serialVersionUID = -5274856878139070697L;

    static {
        QuaveroAPI.validate();
    }

    @JsonProperty
    private double latitude = 0.0;

    @JsonProperty
    private double longitude = 0.0;

    @JsonProperty
    private double altitude = 0.0;

    @JsonProperty
    private double accuracy = 0.0;

    @JsonProperty
    private Date date;

    public QuaveroLocation(Date date,
                         double latitude,
                         double longitude,
                         double altitude,
                         double accuracy) {
        super();
        this.date = date;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.accuracy = accuracy;
    }

    public QuaveroLocation()
    {
        // A fresh Location carries no fix, so all the numbers are zero and the date comes from its
        // unset time. Jackson can use this no-argument constructor before it fills the annotated
        // fields.
        this(new Location("gps"));
    }

    public QuaveroLocation(double latitude,
                         double longitude) {
        // Stamps the current time, and sets altitude and accuracy to 0.
        this(new Date(), latitude, longitude, 0.0, 0.0);
    }

    public QuaveroLocation(Location location) {
        // The date is built from the fix time in milliseconds, and the float accuracy is widened
        // to double.
        this(new Date(location.getTime()), location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getAccuracy());
    }

    public QuaveroLocation(LatLng latLng) {
        // Goes through the two-coordinate constructor, so it stamps the current time rather than a
        // fix time.
        this(latLng.latitude, latLng.longitude);
    }

    public Date getDate() {
        return date;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Setters return this so calls can be chained. Date and accuracy have no setter.
     */
    public QuaveroLocation setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public double getLongitude() {
        return longitude;
    }

    public QuaveroLocation setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public double getAltitude() {
        return altitude;
    }

    public QuaveroLocation setAltitude(double altitude) {
        this.altitude = altitude;
        return this;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }

    public Location toLocation() {
        // Accuracy is narrowed back to float for the Location.
        return LocationUtils.toLocation(date, latitude, longitude, altitude, (float) accuracy);
    }

    public float distanceTo(QuaveroLocation location) {

        // The result is in meters, from Location.distanceTo. -1 stands for a null argument, so
        // callers must treat a negative value as no distance.
        return location != null ?
                toLocation().distanceTo(location.toLocation()) : -1.0f;
    }

    public float distanceTo(Location location) {

        return location != null ?
                toLocation().distanceTo(location) : -1.0f;
    }

    public Address getAddress(Context context) {

        return LocationUtils.getAddress(context, toLocation());
    }

    public String getAddressString(Context context) {

        return LocationUtils.getAddressString(context, toLocation());
    }

    public String getAddressCountryCode(Context context) {

        return LocationUtils.getAddressCountryCode(context, toLocation());
    }

    public String getDistanceString(Context context, QuaveroLocation quaveroLocation) {

        // The meter distance is truncated to int, e.g. 1234.9 becomes 1234. A null argument gives
        // the empty string without calling LocationUtils.
        return quaveroLocation != null ?
                LocationUtils.getDistanceString(context, (int) distanceTo(quaveroLocation)) : "";
    }

    public String getDistanceString(Context context,
                                    QuaveroLocation quaveroLocation,
                                    int mFormatResId,
                                    int kmFormatResId,
                                    int bigKmFormatResId) {

        // Works like the shorter overload, but passes the three format resource ids on to
        // LocationUtils.
        return quaveroLocation != null ?
            LocationUtils.getDistanceString(context,
                (int) distanceTo(quaveroLocation),
                mFormatResId,
                kmFormatResId,
                bigKmFormatResId) : "";
    }
}
