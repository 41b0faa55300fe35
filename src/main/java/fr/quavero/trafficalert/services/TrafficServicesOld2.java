/*
 * An Android service with no behaviour of its own; any client that binds to it receives no binder.
 */
package fr.quavero.trafficalert.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class TrafficServicesOld2 extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
