/*
 * Google API client that adds the Places detection API and asks for fine location before queued
 * listeners run. getCurrentPlace queues a listener that, once connected, asks for likely current
 * places and passes the first one to the caller. A counter of unanswered requests is shared
 * between those callbacks and checkDisconnect, so the base client is allowed to disconnect only
 * when no place request is still waiting.
 */
package fr.quavero.trafficalert.utils;

import android.Manifest;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceLikelihoodBuffer;
import com.google.android.gms.location.places.Places;

import fr.quavero.api.googleapi.QuaveroGoogleApiClient;

import org.androidannotations.annotations.EBean;

@EBean
public class PlaceClient extends QuaveroGoogleApiClient {
    @Override
    protected GoogleApiClient.Builder afterInject(GoogleApiClient.Builder builder) {
        // Without this API on the builder, Places.PlaceDetectionApi calls on the connected client
        // cannot be served.
        return builder.addApi(Places.PLACE_DETECTION_API);
    }

    @Override
    public void enqueue(GoogleApiListener listener) {
        // Routes every plain enqueue through the two-argument form with the fine location
        // permission name.
        enqueue(listener, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public interface PlaceListener {
        void onPlaceResult(Place place);
    }

    /**
     * Incremented when a request is sent and decremented when its result arrives; checkDisconnect
     * relies on it reaching zero.
     */
    int mWaitingRequests = 0;
    public void getCurrentPlace(final PlaceListener placeListener) {
        enqueue(new GoogleApiListener() {
            @Override
            public void onConnected(GoogleApiClient googleApiClient) {
                mWaitingRequests++;
                // A null filter places no restriction on which candidate places are returned.
                PendingResult<PlaceLikelihoodBuffer> result = Places.PlaceDetectionApi.getCurrentPlace(googleApiClient, null);
                result.setResultCallback(new ResultCallback<PlaceLikelihoodBuffer>() {
                    @Override
                    public void onResult(PlaceLikelihoodBuffer likelyPlaces) {
                        mWaitingRequests--;
                        // Only the first entry is used; with an empty buffer the listener is never
                        // called.
                        if (likelyPlaces.getCount() > 0) {
                            placeListener.onPlaceResult(likelyPlaces.get(0).getPlace());
                        }
                        // The buffer is released after the Place is read, then a disconnect is
                        // tried now that this request is answered.
                        likelyPlaces.release();
                        checkDisconnect();
                    }
                });
            }
        });
    }

    @Override
    public void checkDisconnect() {
        // While any request is pending the base disconnect is skipped; the last result to arrive
        // triggers it.
        if (mWaitingRequests == 0)
            super.checkDisconnect();
    }
}
