package gate;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.quavero.api.QuaveroAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** With no key in the manifest, the library's gate refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LicenceGateTest {

    @Test
    public void refusesWithoutKey() {
        QuaveroAPI.init(RuntimeEnvironment.getApplication());
        try {
            QuaveroAPI.validate();
            fail("validated without a key");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("QuaveroAPI validation failed"));
        }
    }
}
