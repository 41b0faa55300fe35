package fr.quavero.api.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

import fr.quavero.api.R;

public class QuaveroIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "QuaveroIDListenerService";

    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {

        // When gcm_enable is false, a token refresh never reaches RegistrationIntentService, so no
        // new token is fetched or sent to the server.
        if(getResources().getBoolean(R.bool.gcm_enable)) {

            // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }
}
