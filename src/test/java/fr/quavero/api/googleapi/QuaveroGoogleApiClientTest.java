/*
 * Drives QuaveroGoogleApiClient by calling its connection callbacks directly instead of connecting
 * for real. A listener queued with enqueue is held until onConnected arrives and is then called
 * once with the client. A failed connection posts a notification through the application's
 * NotificationManager. Each test builds its client with newClient, which wires the application in
 * by hand.
 */
package fr.quavero.api.googleapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import fr.quavero.api.app.QuaveroApplication_;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Work queued without permissions runs once the client is connected; a failure is shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuaveroApplication_.class)
public class QuaveroGoogleApiClientTest {

    @Test
    public void queuedWorkRunsOnConnection() {
        QuaveroGoogleApiClient client = newClient();
        final List<GoogleApiClient> connected = new ArrayList<>();

        client.enqueue(new QuaveroGoogleApiClient.GoogleApiListener() {
            @Override
            public void onConnected(GoogleApiClient googleApiClient) {
                connected.add(googleApiClient);
            }
        });
        // A null connection hint is enough to run the queued listener.
        client.onConnected(null);

        assertEquals(1, connected.size());
    }

    @Test
    public void failedConnectionIsShownToTheUser() {
        // SERVICE_MISSING is the result for Google Play services being absent from the device.
        newClient().onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));

        NotificationManager notifications = (NotificationManager) QuaveroApplication_.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
    }

    private static QuaveroGoogleApiClient newClient() {
        QuaveroGoogleApiClient client = new QuaveroGoogleApiClient() {
            @Override
            protected GoogleApiClient.Builder afterInject(GoogleApiClient.Builder builder) {
                // The subclass hands the builder back with the location API added.
                return builder.addApi(LocationServices.API);
            }
        };
        // A plain new runs no injection, so the application field is set by hand, and before
        // afterInject() runs, so that afterInject() finds it in place.
        client.mQuaveroApplication = QuaveroApplication_.getInstance();
        client.afterInject();
        return client;
    }
}
