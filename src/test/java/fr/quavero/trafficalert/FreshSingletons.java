package fr.quavero.trafficalert;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Test-only: a process makes one Application, but Robolectric makes one per test in the same
 * class loader. The AndroidAnnotations singletons keep the Application they were made with, so
 * they are dropped before each test's Application is created, once the background tasks the last
 * test left (user and data saves) have finished.
 */
public class FreshSingletons implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // Before the first Application no singleton exists, and their classes may not load yet.
        if (!ReflectionHelpers.<Boolean>getStaticField(fr.quavero.api.QuaveroAPI.class, "isValidated")) {
            return;
        }
        List<?> tasks = ReflectionHelpers.getStaticField(BackgroundExecutor.class, "TASKS");
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            synchronized (BackgroundExecutor.class) {
                if (tasks.isEmpty()) break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        for (Class<?> singleton : new Class<?>[]{com.google.android.vending.licensing.LicenceManager_.class,
                com.google.android.vending.billing.IabManager_.class, fr.quavero.trafficalert.managers.IabManager_.class,
                fr.quavero.trafficalert.managers.DataManager_.class, fr.quavero.trafficalert.managers.UserManager_.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance_", null);
        }
    }
}
