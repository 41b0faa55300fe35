package fr.quavero.api.gcm;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import fr.quavero.api.R;
import fr.quavero.api.app.QuaveroApplication_;

public class QuaveroGcmListenerService extends GcmListenerService {

    private static final String TAG = "QuaveroGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        // Delivery is gated by the gcm_enable resource as well as registration. When it is false,
        // incoming messages are logged nowhere and never reach the application.
        if(getResources().getBoolean(R.bool.gcm_enable)) {

            String message = data.getString("message");

            Log.d(TAG, "From: " + from);
            Log.d(TAG, "Message: " + message);

            QuaveroApplication_.getInstance().onGCMMessage(data);
        }
    }
}
