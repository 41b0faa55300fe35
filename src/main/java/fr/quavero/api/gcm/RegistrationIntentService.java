package fr.quavero.api.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import fr.quavero.api.R;
import fr.quavero.api.app.QuaveroApplication_;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    /** Constant used to identify registration broadcast in a LocalBroadcastManager */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    /** List of topics to subscribe to */
    private static final String[] TOPICS = { "global" };

    /**
     * Public constructor, just provide the service identifier.
     */
    public RegistrationIntentService() {
        // The name given to IntentService names its worker thread. onHandleIntent runs there, off
        // the main thread, so the blocking network calls below are allowed.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // We suppose this code is executed only if 'gcm_enable'
        if(getResources().getBoolean(R.bool.gcm_enable)) {

            // A failure while fetching, sending to the server or subscribing marks the app
            // unregistered with an empty token. This applies even after setGCMRegistered already
            // recorded the token.
            try {
                // Initially this call goes out to the network to retrieve the token, subsequent calls
                // are local.
                InstanceID instanceID = InstanceID.getInstance(this);
                String token = instanceID.getToken(QuaveroApplication_.getInstance().getGCMSenderId(),
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

                Log.i(TAG, "GCM Registration Token: " + token);

                QuaveroApplication_.getInstance().setGCMRegistered(token, true);

                // ENVOYER LE TOKEN AU SERVEUR
                QuaveroApplication_.getInstance().registerGCMOnServer(token);

                // Subscribe to topic channels
                subscribeTopics(token);
            } catch (Exception e) {
                Log.d(TAG, "Failed to complete token refresh", e);
                QuaveroApplication_.getInstance().setGCMRegistered("", false);
            }

            // Notify UI that registration has completed.
            Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
            // Sent after success and after failure alike, so receivers must read the registration
            // state rather than assume success.
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        }
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {

        if(getResources().getBoolean(R.bool.gcm_enable)) {
            GcmPubSub pubSub = GcmPubSub.getInstance(this);
            for (String topic : TOPICS) {
                pubSub.subscribe(token, "/topics/" + topic, null);
            }
        }
    }

}
