package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (README): starts the app under Robolectric, its host here, through {@link StartApp}.
 */
public class Start {

    public static void main(String[] args) {
        System.out.println("Starting the app under Robolectric: the Application from the manifest, then the launcher activity");
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("The app stopped: " + failure.getException());
        }
        // Robolectric leaves a non-daemon thread behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
