package start;

import com.google.maps.standin.MapsWebServices;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (README): starts the app under Robolectric, its host here, through {@link StartApp}.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        // The stand-in for Google's Directions and Distance Matrix web services, on this machine.
        System.setProperty("trafficalert.mapsUrl", MapsWebServices.start());
        System.out.println("Maps web services stand-in at " + System.getProperty("trafficalert.mapsUrl"));
        System.out.println("Starting the app under Robolectric: the Application from the manifest, then the launcher activity");
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("The app stopped: " + failure.getException());
        }
        // Robolectric leaves a non-daemon thread behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
