/*
 * Adds location services to QuaveroGoogleApiClient. Each fused-location or geofencing request is
 * wrapped in a GoogleApiListener and queued through enqueue, which checks both location
 * permissions. The class tracks active location listeners and geofence pending intents, and its
 * checkDisconnect keeps the connection open while either list is non-empty. getLastLocation starts
 * from the cached fix, then tries the fused client, and then, if still empty, the LocationManager
 * providers, keeping whichever LocationUtils.isBetterLocation prefers. The class is also a
 * LocationListener, so the no-argument start call registers this object and caches each fix it
 * receives.
 */
package fr.quavero.api.location;

import android.Manifest;
import android.app.PendingIntent;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.RequiresPermission;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.app.QuaveroApplication;
import fr.quavero.api.googleapi.QuaveroGoogleApiClient;
import fr.quavero.api.utils.LocationUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;

@EBean
public class QuaveroLocationClient extends QuaveroGoogleApiClient implements LocationListener {

    static {
        QuaveroAPI.validate();
    }

    @SystemService
    LocationManager mLocationManager;

    /**
     * In milliseconds; the default start calls use it as both the normal and the fastest interval.
     */
    public static final long DEFAULT_UPDATE_INTERVAL = 5000;

    /**
     * Listeners actifs dans la location API
     */
    private List<LocationListener> mLocationListeners = new ArrayList<>();

    /**
     * Pending intents that have geofences added. Together with mLocationListeners, it decides
     * whether checkDisconnect may drop the connection.
     */
    private List<PendingIntent> mGeofencesPendingIntents = new ArrayList<>();

    /**
     * Updated only while this object itself is registered for updates, as it is by the no-argument
     * start call.
     */
    private Location mLastLocation;

    @Override
    protected GoogleApiClient.Builder afterInject(GoogleApiClient.Builder builder) {
        // Adds the fused location and geofencing API to the builder that the base class prepared.
        return builder.addApi(LocationServices.API);
    }

    @Override
    public void onLocationChanged(Location location) {

        // On sauvegarde
        mLastLocation = location;
    }

    @Override
    public void enqueue(final GoogleApiListener listener) {

        // Every request in this class uses the one-argument enqueue, so this override routes them
        // all through the permission check with both location permissions instead of running them
        // at once.
        enqueue(listener,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * getLastLocation
     */
    @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    public Location getLastLocation() {

        Log.d("QuaveroLocationClient", "getLastLocation() - 1");

        // Initialisation avec la dernière position reçue
        Location location = mLastLocation;

        // Si on est déjà connecté, on demande la derniere position au Google API Client
        if(mGoogleApiClient.isConnected()) {

            Log.d("QuaveroLocationClient", "getLastLocation() - 2");

            // Asked only while connected, and the fused value may be null. isBetterLocation gets
            // the best fix so far first and the candidate second.
            Location googleLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if(LocationUtils.isBetterLocation(location, googleLocation)) {

                location = googleLocation;
            }
        }

        // The providers are consulted only when neither the cached fix nor the fused client gave
        // one.
        if(location == null) {

            Log.d("QuaveroLocationClient", "getLastLocation() - 3");

            if(mLocationManager != null) {

                Log.d("QuaveroLocationClient", "getLastLocation() - 4");

                List<String> permittedProviders = new ArrayList<>();
                // Called with a null runnable just for its boolean result. When it is false, the
                // list stays empty and the method returns null.
                if(QuaveroApplication.getInstance().verifyPermission(null,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {

                    Log.d("QuaveroLocationClient", "getLastLocation() - 5");

                    // Providers are tried in this order, and each candidate is compared with the
                    // best fix found so far.
                    permittedProviders.add(LocationManager.GPS_PROVIDER);
                    permittedProviders.add(LocationManager.NETWORK_PROVIDER);
                    permittedProviders.add(LocationManager.PASSIVE_PROVIDER);
                }

                for(String provider : permittedProviders) {

                    Log.d("QuaveroLocationClient", "getLastLocation() - 6");

                    Location providerLocation =
                            mLocationManager.getLastKnownLocation(provider);

                    if(LocationUtils.isBetterLocation(location, providerLocation)) {

                        location = providerLocation;
                    }
                }
            }
        }

        return location;
    }

    @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    public QuaveroLocation getLastQuaveroLocation() {

        Location location = getLastLocation();
        // Null when no source had a fix.
        return location != null ? new QuaveroLocation(location) : null;
    }

    public boolean isGPSEnabled() {

        return isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isProviderEnabled(String providerName) {

        return mLocationManager != null ?
                mLocationManager.isProviderEnabled(providerName) : false;
    }

    public void startListeningForLocationUpdates() {
        startListeningForLocationUpdates(this);
    }

    public void startListeningForLocationUpdates(LocationListener locationListener) {
        // The default start uses a 5000 ms interval and no displacement filter.
        startListeningForLocationUpdates(DEFAULT_UPDATE_INTERVAL, -1.0f, locationListener);
    }

    public void startListeningForLocationUpdatesForInterval(long updateInterval, LocationListener locationListener) {

        startListeningForLocationUpdates(updateInterval, -1.0f, locationListener);
    }

    public void startListeningForLocationUpdatesForDisplacement(float displacementInMeters, LocationListener locationListener) {

        // An interval of -1 means no interval is set on the request, so this code applies only the
        // displacement filter.
        startListeningForLocationUpdates(-1, displacementInMeters, locationListener);
    }

    public void startListeningForLocationUpdates(final long updateInterval,
                                                 final float displacementInMeters,
                                                 final LocationListener locationListener) {

        enqueue(new GoogleApiListener() {

            @Override
            public void onConnected(GoogleApiClient googleApiClient) {

                // On demande le début de la location updating
                LocationRequest locationRequest = LocationRequest.create();

                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                // -1 and -1.0f mean not set. For example, ForDisplacement(50f, l) skips the
                // interval and sets a 50 m smallest displacement.
                if(updateInterval != -1) {
                    locationRequest.setInterval(updateInterval);
                    locationRequest.setFastestInterval(updateInterval);
                }

                if(displacementInMeters != -1.0f) {
                    locationRequest.setSmallestDisplacement(displacementInMeters);
                }

                // On ne doit pas enregistrer cette locationListener 2 fois
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
                // Removing first means a listener started twice, for instance with a new interval,
                // ends with one registration and one list entry.
                mLocationListeners.remove(locationListener);

                // On ajoute le locationListener
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationListener);
                // The entry is added inside the callback, so when onConnected next calls
                // checkDisconnect the list is non-empty and the connection stays open.
                mLocationListeners.add(locationListener);
            }
        });
    }

    public void stopListeningForLocationsUpdates() {

        // Copie : chaque arrêt retire le listener de la liste
        for(LocationListener locationListener : new ArrayList<>(mLocationListeners)) {

            // When the client is already connected, the removal runs inside this loop, and without
            // the copy it would change the list being iterated.
            stopListeningForLocationsUpdates(locationListener);
        }
    }

    public void stopListeningForLocationsUpdates(final LocationListener locationListener) {

        // Stopping also goes through enqueue, so when not connected the client connects just to
        // remove the listener. Once both lists are empty, checkDisconnect drops that connection.
        enqueue(new GoogleApiListener() {
            @Override
            public void onConnected(GoogleApiClient googleApiClient) {

                // On stoppe le listening
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);

                mLocationListeners.remove(locationListener);
            }
        });
    }

    public void addGeofences(final List<Geofence> geofences,
                             final PendingIntent pendingIntent){

        enqueue(new GoogleApiListener() {
            @Override
            public void onConnected(GoogleApiClient googleApiClient) {

                // On ajoute les géofences liées au pending intent
                LocationServices.GeofencingApi.addGeofences(googleApiClient, geofences, pendingIntent);

                // Keeps one entry per pending intent. removeGeofences removes that entry.
                mGeofencesPendingIntents.remove(pendingIntent);
                mGeofencesPendingIntents.add(pendingIntent);
            }
        });
    }

    public void removeGeofences(final PendingIntent pendingIntent) {

        enqueue(new GoogleApiListener() {
            @Override
            public void onConnected(GoogleApiClient googleApiClient) {

                // On supprime les géofences liées au pending intent
                LocationServices.GeofencingApi.removeGeofences(googleApiClient, pendingIntent);

                // Once no geofence intent and no listener remain, checkDisconnect lets the base
                // class disconnect.
                mGeofencesPendingIntents.remove(pendingIntent);
            }
        });
    }

    @Override
    public void checkDisconnect() {

        // For example, one active location listener gives a size of 1, so the base check is
        // skipped and the client stays connected even with an empty waiting queue. The
        // launch-activity hook calls disconnect directly and does not pass through here.
        if(mLocationListeners.size() == 0 && mGeofencesPendingIntents.size() == 0) {
            super.checkDisconnect();
        }
    }

}
