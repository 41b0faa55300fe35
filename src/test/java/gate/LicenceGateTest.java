package gate;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import fr.quavero.trafficalert.Application_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The real Application_ with no key in the manifest: the library's gate refuses, and the app stops there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LicenceGateTest {

    @Test
    public void refusesWithoutKey() {
        Application_ application = new Application_();
        try {
            // What the system does to start the application: attach its context, then onCreate.
            ReflectionHelpers.callInstanceMethod(application, "attach",
                    ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
            application.onCreate();
            fail("started without a key");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("QuaveroAPI validation failed"));
        }
    }
}
