/*
 * Concrete class made by getInstance_, which builds a new instance on every call. It sets the
 * LocationManager and application fields from the given context, then runs afterInject to build
 * the client.
 */
package fr.quavero.api.location;

import android.content.Context;
import android.location.LocationManager;

import fr.quavero.api.app.QuaveroApplication_;

public final class QuaveroLocationClient_
    extends QuaveroLocationClient
{


    private Context context_;

    private QuaveroLocationClient_(Context context) {
        super();
        this.context_ = context;
        init_();
    }

    public static QuaveroLocationClient_ getInstance_(Context context) {
        return new QuaveroLocationClient_(context);
    }

    private void init_() {
        mLocationManager = ((LocationManager) context_.getSystemService(Context.LOCATION_SERVICE));
        mQuaveroApplication = QuaveroApplication_.getInstance();
        afterInject();
    }

    public void rebind(Context context) {
        // Rebinding reruns init_, so afterInject builds a new GoogleApiClient and adds one more
        // application listener each time.
        context_ = context;
        init_();
    }

}
