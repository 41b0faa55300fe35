/*
 * Checks that a token refresh starts no registration work while push registration is switched off.
 * The gcm_enable resource is false and the RegistrationIntentService component is disabled, so
 * refreshing the token on QuaveroIDListenerService must leave the application with no started
 * service.
 */
package fr.quavero.api.gcm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import fr.quavero.api.R;
import fr.quavero.api.app.QuaveroApplication_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** GCM registration: off while gcm_enable is false, as shipped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuaveroApplication_.class)
public class GcmRegistrationTest {

    @Test
    public void tokenRefreshStartsNoRegistrationWhileDisabled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(app.getResources().getBoolean(R.bool.gcm_enable));
        // MATCH_DISABLED_COMPONENTS lets the package manager return info for a disabled service
        // instead of failing the lookup, so its enabled flag can be read.
        assertFalse(app.getPackageManager().getServiceInfo(new ComponentName(app, RegistrationIntentService.class), PackageManager.MATCH_DISABLED_COMPONENTS).enabled);

        // create() runs only onCreate, so onTokenRefresh is then called directly on the built
        // service.
        Robolectric.buildService(QuaveroIDListenerService.class).create().get().onTokenRefresh();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
