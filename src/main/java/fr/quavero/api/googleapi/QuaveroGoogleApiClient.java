/*
 * Wraps one GoogleApiClient, built on the application context, so callers can run work only once
 * it is connected. Subclasses add their APIs through the abstract afterInject(Builder) hook.
 * enqueue runs a GoogleApiListener at once when the client is connected; otherwise it queues the
 * listener in mWaitingListeners and starts connecting. onConnected then runs the queue, clears it
 * and calls checkDisconnect, which drops the connection when nothing is waiting. When permissions
 * are given, the connect step goes to the application's verifyPermission instead of running
 * directly.
 */
package fr.quavero.api.googleapi;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.app.QuaveroApplication;
import fr.quavero.api.app.QuaveroApplication_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

@EBean
public abstract class QuaveroGoogleApiClient
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    static {
        // Runs once when the class loads, before any instance is built.
        QuaveroAPI.validate();
    }

    /**
     * SimpleInterface
     */
    public interface GoogleApiListener {

        void onConnected(GoogleApiClient googleApiClient);
    }

    @App
    protected QuaveroApplication mQuaveroApplication;

    /**
     * Null until afterInject runs, and every other method dereferences it, so none of them may be
     * called before injection.
     */
    protected GoogleApiClient mGoogleApiClient;

    /**
     * Filled by enqueue while the client is not connected and emptied by onConnected, which skips
     * any null entry.
     */
    private List<GoogleApiListener> mWaitingListeners = new ArrayList<>();

    public QuaveroGoogleApiClient() {
        super();
    }

    /**
     * afterInject
     */
    @AfterInject
    protected void afterInject() {

        // Création du GoogleApiClient
        mGoogleApiClient = afterInject(
                        new GoogleApiClient.Builder(mQuaveroApplication)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                ).build();

        // Déconnexion automatique dès qu'on n'a plus de LaunchActivity
        mQuaveroApplication.addListener(new QuaveroApplication.SimpleApplicationListener() {
            @Override
            public void onLaunchActivityDestroyed(Activity activity) {
                super.onLaunchActivityDestroyed(activity);
                QuaveroGoogleApiClient.this.disconnect();
            }
        });
    }

    /**
     * Receives a builder that already has this object as connection and failure callback, and must
     * return a builder, because build() is called on the result.
     */
    protected abstract GoogleApiClient.Builder afterInject(GoogleApiClient.Builder builder);

    @Override
    public void onConnected(Bundle dataBundle) {

        // Exécute les listeners en attente dès qu'on est connecté
        for (GoogleApiListener runnable : mWaitingListeners) {
            if (runnable != null) {
                runnable.onConnected(mGoogleApiClient);
            }
        }

        // Clearing after the loop makes each queued listener run once per connection. A listener
        // that enqueues during the loop runs at once, since the client is connected by then, and
        // is not added here.
        mWaitingListeners.clear();
        // In this class the queue is always empty at this point, so the connection is dropped
        // right after the queued work unless a subclass overrides checkDisconnect.
        checkDisconnect();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Tells the user what keeps the client from connecting, such as missing or outdated Play
        // services. The waiting listeners stay queued for the next successful connection.
        GoogleApiAvailability.getInstance().showErrorNotification(mQuaveroApplication, connectionResult);
    }

    public void connect() {

        // Si on n'est ni connecté, ni en train d'essayer de le faire
        if(!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {

            mGoogleApiClient.connect();
        }
    }

    public void enqueue(final GoogleApiListener listener) {
        // No permission to verify: the connect step runs at once.
        enqueue(listener, new String[0]);
    }

    public void enqueue(final GoogleApiListener listener, String... permissions) {

        Runnable connectRunnable = new Runnable() {
            @Override
            public void run() {

                if (!mGoogleApiClient.isConnected()) {

                    mWaitingListeners.add(listener);

                    // A second enqueue while a connection is pending only queues its listener, so
                    // connect is not called twice.
                    if (!mGoogleApiClient.isConnecting()) {

                        mGoogleApiClient.connect();
                    }
                }
                else {

                    listener.onConnected(mGoogleApiClient);
                }
            }
        };

        // Null or empty permissions run the connect step right away, and the one-argument enqueue
        // relies on this.
        if(permissions != null && permissions.length > 0) {

            QuaveroApplication_.getInstance().verifyPermission(connectRunnable, permissions);
        }
        else {

            connectRunnable.run();
        }
    }

    public void disconnect() {
        // A client that is still connecting is left alone.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    public void checkDisconnect() {
        if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
            // Because disconnect only acts on a connected client, a client that is still
            // connecting is not stopped, even with an empty queue.
            if(mWaitingListeners.size() == 0) {
                disconnect();
            }
        }
    }

}
