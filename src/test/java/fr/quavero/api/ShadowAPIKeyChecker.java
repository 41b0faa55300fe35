package fr.quavero.api;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only: lets the tests under fr.quavero begin behind the library's licence gate without any key
 * (see src/test/resources/fr/quavero/robolectric.properties). The gate itself is tested in gate.LicenceGateTest.
 */
@Implements(className = "fr.quavero.api.APIKeyChecker")
public class ShadowAPIKeyChecker {

    @Implementation
    protected static boolean isAppValidated(Context context, String apiKey) {
        return true;
    }
}
