/*
 * Each time Firebase reports a refreshed instance ID token, this service calls save on the user
 * manager.
 */
package fr.quavero.trafficalert.services;

import com.google.firebase.iid.FirebaseInstanceIdService;

import fr.quavero.trafficalert.managers.UserManager;

public class InstanceIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        UserManager.getInstance().save();
    }
}
